/*
 * Boots the Spring context, saves two usable, done, local abilities and one activity under the
 * first, then prints one result each from the code lookup, the name and code search, the monthly
 * count query and the lookup by ability and code. The rows it saved are deleted in a finally
 * block, so a failing lookup does not leave them behind. The context closes when the
 * try-with-resources block ends.
 */
package com.ai.bmg;

import com.ai.bmg.ability.model.Ability;
import com.ai.bmg.ability.model.Activity;
import com.ai.bmg.ability.repository.AbilityRepository;
import com.ai.bmg.ability.repository.AbilityRepositoryCustom;
import com.ai.bmg.ability.repository.ActivityRepository;

import java.util.Date;
import java.util.List;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * The caller's part: stores two abilities and an activity, prints what a few calls return, and
 * deletes what it stored. The tests boot this configuration too.
 */
@SpringBootApplication
public class ExampleApplication {
	public static void main(String[] args) throws Exception {
		try (ConfigurableApplicationContext context = SpringApplication.run(ExampleApplication.class, args)) {
			AbilityRepository abilityRepository = context.getBean(AbilityRepository.class);
			ActivityRepository activityRepository = context.getBean(ActivityRepository.class);
			AbilityRepositoryCustom abilityRepositoryCustom = context.getBean(AbilityRepositoryCustom.class);
			Ability order = abilityRepository.save(ability("example.order", "Example order"));
			Ability pay = abilityRepository.save(ability("example.pay", "Example pay"));
			Activity activity = new Activity();
			activity.setAbilityId(order.getAbilityId());
			activity.setCode("example.order.create");
			activity.setDataStatus("1");
			// Reassigned so that the delete below gets the saved instance, which carries the
			// generated id.
			activity = activityRepository.save(activity);
			try {
				// getName is called on the result directly, so a missing row would throw here, but
				// the finally block still deletes what was stored.
				System.out.println("findByCode(example.pay): " + abilityRepository.findByCode("example.pay").getName());
				for (Ability found : abilityRepositoryCustom.findByNameLikeAndCodeLike("Example", "example.")) {
					System.out.println("findByNameLikeAndCodeLike(Example, example.): " + found.getCode());
				}
				System.out.println("findByMonthAndDataStatus(): " + abilityRepositoryCustom.findByMonthAndDataStatus());
				System.out.println("findByAbilityIdAndCode: activity "
						+ activityRepository.findByAbilityIdAndCode(order.getAbilityId(), "example.order.create").getActivityId());
			} finally {
				activityRepository.delete(activity);
				abilityRepository.deleteAll(List.of(order, pay));
			}
		}
	}

	/**
	 * Every example ability gets dataStatus "1", status DONE and the current time for both dates,
	 * so each one counts as usable and done in the lookups above.
	 */
	private static Ability ability(String code, String name) {
		Ability ability = new Ability();
		ability.setCode(code);
		ability.setName(name);
		ability.setDataStatus("1");
		ability.setStatus(Ability.Status.DONE);
		ability.setSource(Ability.Source.LOCAL);
		ability.setCreateDate(new Date());
		ability.setDoneDate(new Date());
		return ability;
	}
}
