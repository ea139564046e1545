package com.ai.bmg.ability.repository;

import com.ai.bmg.ability.model.Ability;
import com.ai.bmg.ability.model.Activity;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * Hand-written queries. Like the derived finders, most of them filter to rows whose dataStatus is
 * "1".
 */
@Repository
public interface AbilityRepositoryCustom {
	
	/**
	 * 根据ability的id列表、Ability.name以及Ability.code查询
	 * @param name
	 * @param code
	 * @param ids
	 * @return
	 */
	List<Ability> findByNameLikeAndCodeLikeAndAbilityIdsIn(String name, String code,List<Long> ids);
	
	/**
	 * 根据Ability.name以及Ability.code查询，排除ability的id列表中的记录
	 * @param name
	 * @param code
	 * @param ids
	 * @return
	 */
	List<Ability> findByNameLikeAndCodeLikeAndAbilityIdsNotIn(String name, String code,List<Long> ids);
	
	
	/**
	 * 根据Ability.name以及Ability.code查询
	 * @param name
	 * @param code
	 * @return
	 */
	List<Ability> findByNameLikeAndCodeLike(String name, String code);
	
	/**
	 * 根据activityId查询
	 * @param activityId
	 * @return
	 */
	Activity findByActivityId(Long activityId);
	
	/**
	 * 根据activity的code查询
	 * @param code
	 * @return
	 */
	Activity findByCode(String code);
	
	/**
	 * 根据childAbilityId查询flow与activity的关系数据
	 * @param abilityId
	 * @return
	 */
	List<Activity> findByChidAbilityId(Long abilityId);
	
	/**
	 * Name and code go to LIKE exactly as given, so the caller supplies any wildcards. A null id
	 * or a blank name or code leaves that filter out.
	 */
	List<Activity> findByActivityIdAndAbilityIdAndNameLikeAndCodeLike(Long activityId,
			Long abilityId, String name, String code);
	
	/**
	 * The date is matched as a prefix of done_date.
	 */
	List<Map> findByDayAndDataStatus(String date)throws Exception;
	List<Map> findByMonthAndDataStatus()throws Exception;
	List<Map> findByYearAndDataStatus()throws Exception;
	/**
	 * The overload with no arguments returns counts per day instead of rows.
	 */
	List<Map> findByDayAndDataStatus();
	
	/**
	 * Name and code are LIKE patterns used as given. A null status adds no status filter. Results
	 * are newest done date first.
	 */
	List<Ability> findByNameLikeAndCodeLikeAndStatusAndAbilityIdsIn(String name, String code,
			Ability.Status status, List<Long> ids);
	
	
	/**
	 * 根据活动编码查询扩展点实现
	 * @param code
	 * @return
	 */
	List<Map>  findExtImplByActivityCode(String code) ;
}
