/*
 * Answers queries about abilities, activities and their reporting rows through one injected
 * EntityManager, always limiting results to records whose data status is "1". The Criteria-based
 * methods share one pattern: they collect predicates in a list, skip each optional filter whose
 * argument is null, blank or empty, and combine the rest with AND. The native-SQL methods turn
 * each Object[] result row into a HashMap under fixed upper-case keys. findByChidAbilityId reuses
 * findByActivityId to load each linked activity, so both follow the same active-only rule.
 */
package com.ai.bmg.ability.repository;

import com.ai.bmg.ability.model.Ability;
import com.ai.bmg.ability.model.Activity;
import com.ai.bmg.ability.model.FlowActivity;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class AbilityRepositoryCustomImpl implements AbilityRepositoryCustom {
	/**
	 * Injected by the container and shared by every method, for Criteria and native queries alike.
	 */
	@PersistenceContext
	private EntityManager entityManager;

	/**
	 * Returns active abilities (dataStatus "1", status 1) whose name and code contain the given
	 * text and whose id is in the list. With every argument null, it returns all such abilities.
	 */
	@Override
	public List<Ability> findByNameLikeAndCodeLikeAndAbilityIdsIn(String name, String code,
			List<Long> ids) {
		CriteriaBuilder cb = entityManager.getCriteriaBuilder();
		CriteriaQuery<Ability> query = cb.createQuery(Ability.class);
		Root<Ability> root = query.from(Ability.class);
		List<Predicate> predicates = new ArrayList<Predicate>();
		// The name is wrapped in % on both sides, so "pay" becomes "%pay%" and matches any name
		// containing it. A blank name adds no predicate.
		if (null != name && !name.trim().isEmpty()) {
			predicates.add(cb.like(root.<String> get("name"), "%" + name
					+ "%"));
		}
		if (null != code && !code.trim().isEmpty()) {
			predicates.add(cb.like(root.<String> get("code"), "%" + code
					+ "%"));
		}
		// An empty list counts as no filter. This keeps the query from building an IN clause with
		// no values.
		if (null != ids && ids.size() > 0) {
			Predicate predicate = root.<Long>get("abilityId").in(ids);
			predicates.add(predicate);
		}
		// These two fixed filters are always added, so cb.and never receives an empty array.
		predicates.add(cb.equal(root.<String> get("dataStatus"),"1"));
		predicates.add(cb.equal(root.<Integer> get("status"), 1));
		query.where(cb.and(predicates.toArray(new Predicate[0])));
		TypedQuery<Ability> queryResult = entityManager.createQuery(query);
		List<Ability> abilities = queryResult.getResultList();
		return abilities;
	}

	
	/**
	 * Mirrors the method above but drops the listed ids instead of keeping them. A null or empty
	 * list drops nothing.
	 */
	@Override
	public List<Ability> findByNameLikeAndCodeLikeAndAbilityIdsNotIn(String name, String code,
			List<Long> ids) {
		CriteriaBuilder cb = entityManager.getCriteriaBuilder();
		CriteriaQuery<Ability> query = cb.createQuery(Ability.class);
		Root<Ability> root = query.from(Ability.class);
		List<Predicate> predicates = new ArrayList<Predicate>();
		if (null != name && !name.trim().isEmpty()) {
			predicates.add(cb.like(root.<String> get("name"), "%" + name
					+ "%"));
		}
		if (null != code && !code.trim().isEmpty()) {
			predicates.add(cb.like(root.<String> get("code"), "%" + code
					+ "%"));
		}
		if (null != ids && ids.size() > 0) {
			// not() negates the IN, so any ability whose abilityId is in ids is left out.
			Predicate predicate = root.<Long>get("abilityId").in(ids).not();
			predicates.add(predicate);
		}
		predicates.add(cb.equal(root.<String> get("dataStatus"),"1"));
		predicates.add(cb.equal(root.<Integer> get("status"), 1));
		query.where(cb.and(predicates.toArray(new Predicate[0])));
		TypedQuery<Ability> queryResult = entityManager.createQuery(query);
		List<Ability> abilities = queryResult.getResultList();
		return abilities;
	}
	
	
	/**
	 * Same substring and fixed status filters as above, with no id restriction.
	 */
	@Override
	public List<Ability> findByNameLikeAndCodeLike(String name, String code) {
		CriteriaBuilder cb = entityManager.getCriteriaBuilder();
		CriteriaQuery<Ability> query = cb.createQuery(Ability.class);
		Root<Ability> root = query.from(Ability.class);
		List<Predicate> predicates = new ArrayList<Predicate>();
		if (null != name && !name.trim().isEmpty()) {
			predicates.add(cb.like(root.<String> get("name"), "%" + name
					+ "%"));
		}
		if (null != code && !code.trim().isEmpty()) {
			predicates.add(cb.like(root.<String> get("code"), "%" + code
					+ "%"));
		}
		predicates.add(cb.equal(root.<String> get("dataStatus"),"1"));
		predicates.add(cb.equal(root.<Integer> get("status"), 1));
		query.where(cb.and(predicates.toArray(new Predicate[0])));
		TypedQuery<Ability> queryResult = entityManager.createQuery(query);
		List<Ability> abilities = queryResult.getResultList();
		return abilities;
	}

	/**
	 * Returns null when no active activity has this id. When several match, it returns the first
	 * row as the database delivers it, because the query sets no ordering.
	 */
	@Override
	public Activity findByActivityId(Long activityId) {
		CriteriaBuilder cb = entityManager.getCriteriaBuilder();
		CriteriaQuery<Activity> query = cb.createQuery(Activity.class);
		Root<Activity> root = query.from(Activity.class);
		List<Predicate> predicates = new ArrayList<Predicate>();
		predicates.add(cb.equal(root.<Long> get("activityId"), activityId));
		predicates.add(cb.equal(root.<String> get("dataStatus"),"1"));
		query.where(cb.and(predicates.toArray(new Predicate[0])));
		//检索
		TypedQuery<Activity> queryResult = entityManager.createQuery(query);
		List<Activity> activityList = queryResult.getResultList();
		if(CollectionUtils.isEmpty(activityList)){
			return null;
		}
		Activity activity = activityList.get(0);
		return activity;
	}

	/**
	 * Unlike findByActivityId, getSingleResult throws NonUniqueResultException when more than one
	 * active row matches. A blank code drops the code filter, and then any second active activity
	 * triggers that exception.
	 */
	@Override
	public Activity findByCode(String code) {
		CriteriaBuilder cb = entityManager.getCriteriaBuilder();

		CriteriaQuery<Activity> query = cb.createQuery(Activity.class);
		Root<Activity> root = query.from(Activity.class);

		List<Predicate> predicates = new ArrayList<Predicate>();
		if (null != code && !code.trim().isEmpty()) {
			predicates.add(cb.equal(root.<String> get("code"), code));
		}
		predicates.add(cb.equal(root.<String> get("dataStatus"),"1"));

		query.where(cb.and(predicates.toArray(new Predicate[0])));

		TypedQuery<Activity> queryResult = entityManager.createQuery(query);
		// Returns null when no active activity matches. The query runs once, as a caller without a
		// transaction gets an EntityManager that closes after it.
		try {
			return queryResult.getSingleResult();
		} catch (NoResultException e) {
			return null;
		}
	}

	/**
	 * Loads the FlowActivity link rows for the child ability, then fetches each linked activity
	 * with a separate findByActivityId query. It returns null, not an empty list, when no link
	 * rows exist. Links whose activity is missing or inactive are skipped, so the list can be
	 * shorter than the link rows, or even empty.
	 */
	@Override
	public List<Activity> findByChidAbilityId(Long abilityId) {
		CriteriaBuilder cb = entityManager.getCriteriaBuilder();
		CriteriaQuery<FlowActivity> query = cb.createQuery(FlowActivity.class);
		Root<FlowActivity> root = query.from(FlowActivity.class);
		List<Predicate> predicates = new ArrayList<Predicate>();
		predicates.add(cb.equal(root.<Long> get("childAbilityId"), abilityId));
		predicates.add(cb.equal(root.<String> get("dataStatus"),"1"));
		query.where(cb.and(predicates.toArray(new Predicate[0])));
		TypedQuery<FlowActivity> queryResult = entityManager.createQuery(query);
		List<FlowActivity> datas = queryResult.getResultList();
		if(CollectionUtils.isEmpty(datas)){
			return null;
		}
		List<Activity> results = new ArrayList<Activity>();
		for(FlowActivity flowActivity:datas){
			Activity activity = findByActivityId(flowActivity.getActivityId());
			if(null != activity){
				results.add(activity);
			}
		}
		return results;
	}

	/**
	 * Every filter is optional. name and code reach LIKE unchanged, so the caller supplies the
	 * wildcards: "pay" matches only "pay", while "%pay%" matches any value containing it.
	 */
	@Override
	public List<Activity> findByActivityIdAndAbilityIdAndNameLikeAndCodeLike(
			Long activityId, Long abilityId, String name, String code) {
		CriteriaBuilder cb = entityManager.getCriteriaBuilder();
		CriteriaQuery<Activity> query = cb.createQuery(Activity.class);
		Root<Activity> root = query.from(Activity.class);
		List<Predicate> predicates = new ArrayList<Predicate>();
		if(null != activityId){
			predicates.add(cb.equal(root.<Long> get("activityId"), activityId));
		}
		if(null != abilityId){
			predicates.add(cb.equal(root.<Long> get("abilityId"), abilityId));
		}
		if (null != name && !name.trim().isEmpty()) {
			predicates.add(cb.like(root.<String> get("name"), name));
		}
		if (null != code && !code.trim().isEmpty()) {
			predicates.add(cb.like(root.<String> get("code"), code));
		}
		predicates.add(cb.equal(root.<String> get("dataStatus"),"1"));
		query.where(cb.and(predicates.toArray(new Predicate[0])));
		TypedQuery<Activity> queryResult = entityManager.createQuery(query);
		List<Activity> activities = queryResult.getResultList();
		return activities;
	}

	/**
	 * Appends "%" to the argument, so done_date matches as text starting with the given string.
	 * Each row becomes a map with the keys ABILITY_ID, DATE and STATUS.
	 */
	@Override
	public List<Map> findByDayAndDataStatus(String doneDate) {
		String sql = "select t.ability_id,t.done_date,t.status from bp_ability t where t.data_status = '1' and t.done_date like ?1";
		List<Map> retList = new ArrayList<Map>();
		
		List list = entityManager.createNativeQuery(sql).setParameter(1, doneDate + "%").getResultList();
		
		if(null != list && list.size()>0){
			for(Object obj :list){
				if(obj instanceof Object[]){
					Object[] arr = (Object[]) obj;
					Map map = new HashMap();
					// The casts expect the driver to return ability_id as BigInteger and status as
					// Integer; any other type throws ClassCastException. A null done_date makes
					// toString throw NullPointerException.
					map.put("ABILITY_ID", ((BigInteger)arr[0]).longValue());
					map.put("DATE", arr[1].toString());
					map.put("STATUS", ((Integer)arr[2]).longValue());
					retList.add(map);
				}
			}
		}
		
		return retList;
	}

	@Override
	public List<Map> findByMonthAndDataStatus(){
		// month() keeps only the month number, so rows from different years with the same month
		// fall into one group. Each status within a month gives its own map, with the month number
		// as DATE.
		String sql = "select count(ability_id) count, month(done_date) date,status  from bp_ability where data_status='1' group by month(done_date) ,status order by month(done_date) asc";
		List list = entityManager.createNativeQuery(sql).getResultList();
		List<Map> retList = new ArrayList<Map>();
		if(null != list && list.size()>0){
			for(Object obj :list){
				if(obj instanceof Object[]){
					Object[] arr = (Object[]) obj;
					Map map = new HashMap();
					// count() results are read as BigInteger and stored as long.
					map.put("COUNT", ((BigInteger)arr[0]).longValue());
					map.put("DATE", arr[1].toString());
					map.put("STATUS", ((Integer)arr[2]).longValue());
					retList.add(map);
				}
			}
		}
		
		return retList;
	}

	@Override
	public List<Map> findByYearAndDataStatus(){
		// Groups by year and status. Each resulting map holds the year as a string under DATE.
		String sql = "select count(ability_id) count,year(done_date) date,status from bp_ability where data_status='1' group by year(done_date) ,status order by year(done_date) asc";
		List list = entityManager.createNativeQuery(sql).getResultList();
		List<Map> retList = new ArrayList<Map>();
		if(null != list && list.size()>0){
			for(Object obj :list){
				if(obj instanceof Object[]){
					Object[] arr = (Object[]) obj;
					Map map = new HashMap();
					map.put("COUNT", ((BigInteger)arr[0]).longValue());
					map.put("DATE", arr[1].toString());
					map.put("STATUS", ((Integer)arr[2]).longValue());
					retList.add(map);
				}
			}
		}
		
		return retList;
	}

	/**
	 * The no-argument overload counts abilities per calendar day. It groups by status too but
	 * selects no status column, so one day can yield several maps with the same DATE and no STATUS
	 * key.
	 */
	@Override
	public List<Map> findByDayAndDataStatus(){
		String sql = "select count(ability_id) count, date(done_date) date from bp_ability where data_status='1'"
				+ "group by date(done_date) ,status order by date(done_date) asc";
		List list = entityManager.createNativeQuery(sql).getResultList();
		List<Map> retList = new ArrayList<Map>();
		if(null != list && list.size()>0){
			for(Object obj :list){
				if(obj instanceof Object[]){
					Object[] arr = (Object[]) obj;
					Map map = new HashMap();
					map.put("COUNT", ((BigInteger)arr[0]).longValue());
					map.put("DATE", arr[1].toString());
					retList.add(map);
				}
			}
		}
		
		return retList;
	}
	
	/**
	 * Unlike the first three methods, this one passes name and code to LIKE without wildcards, and
	 * it applies status only when one is given, comparing it through getCode().
	 */
	@Override
	public List<Ability> findByNameLikeAndCodeLikeAndStatusAndAbilityIdsIn(String name, String code,
			Ability.Status status, List<Long> ids) {
		CriteriaBuilder cb = entityManager.getCriteriaBuilder();
		CriteriaQuery<Ability> query = cb.createQuery(Ability.class);
		Root<Ability> root = query.from(Ability.class);
		List<Predicate> predicates = new ArrayList<Predicate>();
		if (null != name && !name.trim().isEmpty()) {
			predicates.add(cb.like(root.<String> get("name"), name));
		}
		if (null != code && !code.trim().isEmpty()) {
			predicates.add(cb.like(root.<String> get("code"), code));
		}
		if (null != ids && ids.size() > 0) {
			Predicate predicate = root.<Long>get("abilityId").in(ids);
			predicates.add(predicate);
		}
		if(null != status){
			predicates.add(cb.equal(root.<Integer> get("status"), status.getCode()));
		}
		predicates.add(cb.equal(root.<String> get("dataStatus"),"1"));
		query.where(cb.and(predicates.toArray(new Predicate[0])));
		
		// Results come back newest done date first.
		query.orderBy(cb.desc(root.get("doneDate")));
		
		TypedQuery<Ability> queryResult = entityManager.createQuery(query);
		List<Ability> abilities = queryResult.getResultList();
		return abilities;
	}
	
	//根据活动编码获取扩展点实现
	@Override
	public List<Map>  findExtImplByActivityCode(String code) {
		// The nested subqueries run from the activity with this code, to its domain_service_id, to
		// that service's extensions, and then to their implementations. The middle "=" needs the
		// innermost select to return at most one row. No data_status filter is applied here.
		String sql = "select type,extsion_impl_id,extension_id,enum_code,text_content from bp_extsion_impl where extension_id in ("
				+ " select extension_id from bp_extension where domain_service_id = (  "
				+ " select domain_service_id from bp_activity   "
				+ " where code = ?1) )";
		
		List list = entityManager.createNativeQuery(sql).setParameter(1, code).getResultList();
		List<Map> retList = new ArrayList<Map>();
		
		if(null != list && list.size()>0){
			
			for(Object obj :list){
				if(obj instanceof Object[]){
					Object[] arr = (Object[]) obj;
					
					Map map = new HashMap();
					// Null columns are left out of the map, so a missing key means the column was
					// null.
					if(arr[0] != null){
						map.put("TYPE", arr[0].toString());
					}
					if(arr[1] != null){
						map.put("EXT_IMPL_ID", ((BigInteger)arr[1]).longValue());
					}
					if(arr[2] != null){
						map.put("EXT_ID", ((BigInteger)arr[2]).longValue());
					}
					if(arr[3] != null){
						map.put("ENUM_CODE", arr[3].toString());
					}
					if(arr[4] != null){
						map.put("TEXT_CONTENT", arr[4].toString());
					}
					retList.add(map);
				}
			}
		}
		return retList;
	}
	
}
