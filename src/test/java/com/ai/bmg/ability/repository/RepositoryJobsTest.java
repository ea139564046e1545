/*
 * Checks each query of AbilityRepository, ActivityRepository and AbilityRepositoryCustom against
 * rows that the test inserts itself. The tests run in the class-level transaction, which rolls
 * back, and emptyTables clears the five tables first so that only a test's own rows are counted.
 * The helpers save rows through the repositories or the EntityManager and set every date to noon
 * of the given day. The code lookup runs without a transaction, so emptyTables skips it and that
 * test deletes its two activities itself.
 */
package com.ai.bmg.ability.repository;

import static com.ai.bmg.ability.model.Ability.Source.LOCAL;
import static com.ai.bmg.ability.model.Ability.Source.REMOTE;
import static com.ai.bmg.ability.model.Ability.Status.DONE;
import static com.ai.bmg.ability.model.Ability.Status.NEW;
import static org.assertj.core.api.Assertions.assertThat;

import com.ai.bmg.ability.model.Ability;
import com.ai.bmg.ability.model.Activity;
import com.ai.bmg.ability.model.FlowActivity;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.transaction.TestTransaction;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * One test for each repository use. Each empties the tables in a transaction that rolls back, but
 * for the lookup by code, which a caller without a transaction makes: it deletes its own rows.
 */
@SpringBootTest
@Transactional
class RepositoryJobsTest {
	@Autowired
	AbilityRepository abilityRepository;
	@Autowired
	ActivityRepository activityRepository;
	@Autowired
	AbilityRepositoryCustom custom;
	@Autowired
	EntityManager entityManager;
	@Autowired
	JdbcTemplate jdbcTemplate;

	@BeforeEach
	void emptyTables() {
		// The deletes run only inside a test transaction, where they roll back with the test;
		// outside one they would commit.
		if (TestTransaction.isActive()) {
			jdbcTemplate.batchUpdate("delete from bp_ability", "delete from bp_activity", "delete from bp_flow_activity",
					"delete from bp_extension", "delete from bp_extsion_impl");
		}
	}

	@Test
	void abilitiesByIds() throws Exception {
		Ability a = ability("t.a", "A", "1", DONE, "2026-01-10");
		Ability b = ability("t.b", "B", "1", DONE, "2026-01-10");
		ability("t.c", "C", "1", DONE, "2026-01-10");
		assertThat(abilityRepository.findByAbilityIdIn(List.of(a.getAbilityId(), b.getAbilityId())))
				.extracting(Ability::getCode).containsExactlyInAnyOrder("t.a", "t.b");
	}

	@Test
	void abilitiesByCodes() throws Exception {
		ability("t.a", "A", "1", DONE, "2026-01-10");
		ability("t.b", "B", "1", DONE, "2026-01-10");
		assertThat(abilityRepository.findByCode("t.b").getName()).isEqualTo("B");
		assertThat(abilityRepository.findByCode("t.unknown")).isNull();
		assertThat(abilityRepository.findByCodeIsIn(List.of("t.a", "t.b", "t.unknown")))
				.extracting(Ability::getCode).containsExactlyInAnyOrder("t.a", "t.b");
	}

	@Test
	void abilitiesByDataStatus() throws Exception {
		Ability a = ability("t.a", "A", "1", DONE, "2026-01-10");
		Ability b = ability("t.b", "B", "0", DONE, "2026-01-10");
		// The lookup of b's id with "1" must give null, so a matching id alone is not enough.
		assertThat(abilityRepository.findByDataStatus("0")).extracting(Ability::getCode).containsExactly("t.b");
		assertThat(abilityRepository.findByAbilityIdAndDataStatus(a.getAbilityId(), "1").getCode()).isEqualTo("t.a");
		assertThat(abilityRepository.findByAbilityIdAndDataStatus(b.getAbilityId(), "1")).isNull();
	}

	@Test
	void abilitiesCreatedOrDoneWithinPeriod() throws Exception {
		// The setters run after save on managed entities and are flushed before the queries. t.a
		// is created in January but done in February, and t.b is done in January but created in
		// March, so each between query picks a different row. t.c is left out because of status
		// NEW, and t.d because of dataStatus "0".
		ability("t.a", "A", "1", DONE, "2016-02-10").setCreateDate(day("2016-01-10"));
		ability("t.b", "B", "1", DONE, "2016-01-10").setCreateDate(day("2016-03-10"));
		ability("t.c", "C", "1", NEW, "2016-01-10");
		ability("t.d", "D", "0", DONE, "2016-01-10");
		assertThat(abilityRepository.findByDataStatusAndStatusAndCreateDateBetween("1", DONE, day("2016-01-01"),
				day("2016-01-31"))).extracting(Ability::getCode).containsExactly("t.a");
		assertThat(abilityRepository.findByDataStatusAndStatusAndDoneDateBetween("1", DONE, day("2016-01-01"),
				day("2016-01-31"))).extracting(Ability::getCode).containsExactly("t.b");
	}

	@Test
	void abilitiesNewestDoneFirst() {
		ability("t.a", "A", "1", DONE, "2026-01-10");
		ability("t.b", "B", "1", DONE, "2026-03-10");
		ability("t.c", "C", "1", NEW, "2026-02-10");
		// The order is checked: t.b, done in March, comes before t.a, done in January, and t.c is
		// dropped as NEW even though its date lies between them.
		assertThat(abilityRepository.findByStatusAndDataStatusOrderByDoneDateDesc(DONE, "1"))
				.extracting(Ability::getCode).containsExactly("t.b", "t.a");
	}

	@Test
	void abilitiesBySource() throws Exception {
		Ability a = ability("t.a", "A", "1", DONE, "2026-01-10");
		Ability b = ability("t.b", "B", "1", DONE, "2026-01-10");
		ability("t.c", "C", "1", DONE, "2026-01-10").setSource(REMOTE);
		// This is set after save on the managed entity, as with t.c above; t.b stays LOCAL, so the
		// query by id and source drops it even though its id is listed.
		a.setSource(REMOTE);
		assertThat(abilityRepository.findBySource(REMOTE)).extracting(Ability::getCode)
				.containsExactlyInAnyOrder("t.a", "t.c");
		assertThat(abilityRepository.findByAbilityIdInAndSource(List.of(a.getAbilityId(), b.getAbilityId()), REMOTE))
				.extracting(Ability::getCode).containsExactly("t.a");
	}

	@Test
	void usableAbilitiesByNameAndCode() {
		Ability a = ability("t.order.create", "Order create", "1", DONE, "2026-01-10");
		ability("t.order.pay", "Order pay", "1", DONE, "2026-01-10");
		ability("t.order.new", "Order new", "1", NEW, "2026-01-10");
		ability("t.order.off", "Order off", "0", DONE, "2026-01-10");
		ability("t.user", "User", "1", DONE, "2026-01-10");
		// The test expects the search to keep only rows with dataStatus "1" and status DONE, which
		// excludes t.order.new and t.order.off, and to treat a blank name " " as no name filter.
		assertThat(custom.findByNameLikeAndCodeLike("Order", "order")).extracting(Ability::getCode)
				.containsExactlyInAnyOrder("t.order.create", "t.order.pay");
		assertThat(custom.findByNameLikeAndCodeLike(" ", "order")).extracting(Ability::getCode)
				.containsExactlyInAnyOrder("t.order.create", "t.order.pay");
		List<Long> ids = List.of(a.getAbilityId());
		assertThat(custom.findByNameLikeAndCodeLikeAndAbilityIdsIn("Order", "order", ids))
				.extracting(Ability::getCode).containsExactly("t.order.create");
		assertThat(custom.findByNameLikeAndCodeLikeAndAbilityIdsNotIn("Order", "order", ids))
				.extracting(Ability::getCode).containsExactly("t.order.pay");
	}

	@Test
	void abilitiesByPatternsStatusAndIds() {
		Ability a = ability("t.a", "Order a", "1", DONE, "2026-01-10");
		Ability b = ability("t.b", "Order b", "1", DONE, "2026-03-10");
		Ability c = ability("t.c", "Order c", "1", NEW, "2026-02-10");
		List<Long> ids = List.of(a.getAbilityId(), b.getAbilityId(), c.getAbilityId());
		// Here the patterns carry their own % wildcards, and the expected t.b, t.a follows done
		// date, newest first. With a null status and an empty code pattern, all three rows are
		// expected, and t.c falls between the others by its February date.
		assertThat(custom.findByNameLikeAndCodeLikeAndStatusAndAbilityIdsIn("Order%", "t.%", DONE, ids))
				.extracting(Ability::getCode).containsExactly("t.b", "t.a");
		assertThat(custom.findByNameLikeAndCodeLikeAndStatusAndAbilityIdsIn("Order%", "", null, ids))
				.extracting(Ability::getCode).containsExactly("t.b", "t.c", "t.a");
	}

	@Test
	void activityById() {
		Activity a = activity(1L, 1L, "t.a", "A", "1");
		Activity b = activity(1L, 1L, "t.b", "B", "0");
		assertThat(custom.findByActivityId(a.getActivityId()).getCode()).isEqualTo("t.a");
		assertThat(custom.findByActivityId(b.getActivityId())).isNull();
	}

	@Test
	@Transactional(propagation = Propagation.NOT_SUPPORTED)
	void activityByCodeWithoutTransaction() {
		Activity a = activity(1L, 1L, "t.jobs.code.a", "A", "1");
		Activity b = activity(1L, 1L, "t.jobs.code.b", "B", "1");
		try {
			assertThat(custom.findByCode("t.jobs.code.b").getActivityId()).isEqualTo(b.getActivityId());
			assertThat(custom.findByCode("t.jobs.code.unknown")).isNull();
		} finally {
			activityRepository.deleteAll(List.of(a, b));
		}
	}

	@Test
	void activitiesCallingChildAbility() {
		Activity a = activity(1L, 1L, "t.a", "A", "1");
		Activity b = activity(1L, 1L, "t.b", "B", "1");
		Activity c = activity(1L, 1L, "t.c", "C", "1");
		// a and b call child ability -7, c calls -8, and d calls -7 but has dataStatus "0", so
		// only a and b are expected; -9, which no link uses, gives null rather than an empty list.
		flow(a, -7L);
		flow(b, -7L);
		flow(c, -8L);
		flow(activity(1L, 1L, "t.d", "D", "0"), -7L);
		assertThat(custom.findByChidAbilityId(-7L)).extracting(Activity::getCode).containsExactlyInAnyOrder("t.a", "t.b");
		assertThat(custom.findByChidAbilityId(-9L)).isNull();
	}

	@Test
	void activitiesByIdAbilityNameAndCode() {
		Activity a = activity(1L, 1L, "t.create", "Create order", "1");
		activity(1L, 1L, "t.pay", "Pay order", "1");
		activity(1L, 1L, "t.user", "Add user", "1");
		activity(1L, 2L, "t.ship", "Ship order", "1");
		// The null id and ability arguments and the blank code " " are expected to be ignored;
		// "%order" needs names that end in order, which drops Add user, and Ship order is excluded
		// by its ability id 2.
		assertThat(custom.findByActivityIdAndAbilityIdAndNameLikeAndCodeLike(null, 1L, "%order", " "))
				.extracting(Activity::getCode).containsExactlyInAnyOrder("t.create", "t.pay");
		assertThat(custom.findByActivityIdAndAbilityIdAndNameLikeAndCodeLike(a.getActivityId(), null, null, "t.%"))
				.extracting(Activity::getCode).containsExactly("t.create");
	}

	@Test
	void doneRecordsOfOneDay() throws Exception {
		Ability a = ability("t.a", "A", "1", DONE, "2026-03-05");
		ability("t.b", "B", "1", DONE, "2026-03-06");
		ability("t.c", "C", "0", DONE, "2026-03-05");
		// Only t.a is done that day with dataStatus "1"; the row map uses upper-case keys, DATE
		// comes back as timestamp text at noon, and STATUS as the Long 1.
		assertThat(custom.findByDayAndDataStatus("2026-03-05")).containsExactly(
				Map.of("ABILITY_ID", a.getAbilityId(), "DATE", "2026-03-05 12:00:00.0", "STATUS", 1L));
	}

	@Test
	void doneCountsPerMonthYearAndDay() throws Exception {
		ability("t.a", "A", "1", DONE, "2026-03-05");
		ability("t.b", "B", "1", DONE, "2026-03-05");
		ability("t.c", "C", "1", NEW, "2026-03-05");
		ability("t.d", "D", "1", DONE, "2025-04-06");
		ability("t.e", "E", "0", DONE, "2025-04-06");
		// Counts are grouped by month, year or day together with the status code. For March, the
		// count is 2 for code 1 (t.a and t.b) and 1 for code 0 (t.c); for April it is 1 (t.d).
		// t.e, with dataStatus "0", is never counted. The day rows carry no STATUS key, yet
		// 2026-03-05 still splits into 2 and 1.
		assertThat(custom.findByMonthAndDataStatus()).containsExactlyInAnyOrder(count(2, "3", 1L), count(1, "3", 0L),
				count(1, "4", 1L));
		assertThat(custom.findByYearAndDataStatus()).containsExactlyInAnyOrder(count(1, "2025", 1L),
				count(2, "2026", 1L), count(1, "2026", 0L));
		assertThat(custom.findByDayAndDataStatus()).containsExactlyInAnyOrder(count(1, "2025-04-06", null),
				count(2, "2026-03-05", null), count(1, "2026-03-05", null));
	}

	@Test
	void extensionImplementationsOfActivity() {
		activity(77L, 1L, "t.ext", "Ext", "1");
		activity(78L, 1L, "t.other", "Other", "1");
		// Extensions 1 and 2 belong to domain services 77 and 78, matching the two activities, so
		// the query can reach an implementation from an activity code; the expected map holds only
		// TYPE, EXT_IMPL_ID, EXT_ID and ENUM_CODE.
		jdbcTemplate.update("insert into bp_extension (extension_id, domain_service_id) values (?, ?), (?, ?)", 1, 77, 2, 78);
		jdbcTemplate.update("insert into bp_extsion_impl (extsion_impl_id, extension_id, type, enum_code, text_content)"
				+ " values (?, ?, ?, ?, ?), (?, ?, ?, ?, ?)", 11, 1, "ENUM", "E1", null, 12, 2, "TEXT", null, "other");
		assertThat(custom.findExtImplByActivityCode("t.ext"))
				.containsExactly(Map.of("TYPE", "ENUM", "EXT_IMPL_ID", 11L, "EXT_ID", 1L, "ENUM_CODE", "E1"));
		assertThat(custom.findExtImplByActivityCode("t.unknown")).isEmpty();
	}

	@Test
	void activityRepositoryFinders() throws Exception {
		activity(10L, 1L, "t.a", "A", "1");
		activity(10L, 2L, "t.b", "B", "0");
		activity(20L, 1L, "t.c", "C", "1");
		assertThat(activityRepository.findByDataStatus("0")).extracting(Activity::getCode).containsExactly("t.b");
		// t.b comes back even with dataStatus "0", so this finder does not filter on dataStatus.
		assertThat(activityRepository.findByDomainServiceId(10L)).extracting(Activity::getCode)
				.containsExactlyInAnyOrder("t.a", "t.b");
		assertThat(activityRepository.findByAbilityIdAndCode(1L, "t.c").getCode()).isEqualTo("t.c");
		assertThat(activityRepository.findByDomainServiceIdAndAbilityId(10L, 2L).getCode()).isEqualTo("t.b");
	}

	private Ability ability(String code, String name, String dataStatus, Ability.Status status, String doneDay) {
		Ability ability = new Ability();
		ability.setCode(code);
		ability.setName(name);
		ability.setDataStatus(dataStatus);
		ability.setStatus(status);
		ability.setSource(LOCAL);
		ability.setCreateDate(day(doneDay));
		ability.setDoneDate(day(doneDay));
		return abilityRepository.save(ability);
	}

	private Activity activity(Long domainServiceId, Long abilityId, String code, String name, String dataStatus) {
		Activity activity = new Activity();
		activity.setDomainServiceId(domainServiceId);
		activity.setAbilityId(abilityId);
		activity.setCode(code);
		activity.setName(name);
		activity.setDataStatus(dataStatus);
		return activityRepository.save(activity);
	}

	private void flow(Activity activity, Long childAbilityId) {
		FlowActivity flowActivity = new FlowActivity();
		flowActivity.setActivityId(activity.getActivityId());
		flowActivity.setChildAbilityId(childAbilityId);
		flowActivity.setDataStatus("1");
		// The link is persisted through the EntityManager; inside the test transaction it is
		// flushed before the custom queries read it.
		entityManager.persist(flowActivity);
	}

	private static Timestamp day(String day) {
		// Noon of the given day, for example "2026-03-05" gives 2026-03-05 12:00:00.0, the text
		// that the one-day query is expected to return in DATE.
		return Timestamp.valueOf(day + " 12:00:00");
	}

	private static Map<String, Object> count(long count, String date, Long status) {
		// The STATUS key is left out when status is null, because Map.of rejects null values; the
		// day counts use this form.
		return null == status ? Map.of("COUNT", count, "DATE", date) : Map.of("COUNT", count, "DATE", date, "STATUS", status);
	}
}
