package com.ai.bmg.ability.repository;

import com.ai.abc.jpa.repository.CustomRepository;
import com.ai.bmg.ability.model.Ability;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Method names follow the Spring Data derived-query form, so the query comes from the name.
 * Renaming a method or an Ability property changes or breaks that query. DataStatus is passed as a
 * string, "1" for usable and "0" for not. Single-entity finders such as findByCode expect at most
 * one matching row.
 */
@Repository
public interface AbilityRepository extends CustomRepository<Ability, Serializable> {
	/**
	 * 根据Ability的Id查询
	 * @param abilityIds
	 * @return
	 * @throws Exception
	 */
	List<Ability> findByAbilityIdIn(List<Long> abilityIds) throws Exception;
	
	/**
	 * 根据code查询能力
	 * @param code
	 * @return
	 * @throws Exception
	 */
	Ability findByCode(String code) throws Exception;
	
	/**
	 * 根据数据状态查询Ability
	 * @param dataStatus
	 * @return
	 * @throws Exception
	 */
	List<Ability> findByDataStatus(String dataStatus) throws Exception;

	/**
	 * 查询指定时间段内创建的记录
	 * @param dataStatus 1可用0不可用
	 * @param status 状态
	 * @param startTime 起始时间
	 * @param endTime 结束时间
	 * @return
	 * @throws Exception
	 */
	List<Ability> findByDataStatusAndStatusAndCreateDateBetween(
			String dataStatus, Ability.Status status, Date startTime, Date endTime) throws Exception;

	/**
	 * 查询指定时间段内完成的记录
	 * @param dataStatus 1可用0不可用
	 * @param status 状态
	 * @param startTime 起始时间
	 * @param endTime 结束时间
	 * @return
	 * @throws Exception
	 */
	List<Ability> findByDataStatusAndStatusAndDoneDateBetween(
			String dataStatus, Ability.Status status, Date startTime, Date endTime) throws Exception;
	
	/**
	 * 根据abilityId 查询可用的ability
	 * @param abilityId
	 * @param dataStatus
	 * @return
	 */
	Ability findByAbilityIdAndDataStatus(Long abilityId,String dataStatus);
	
	/**
	 * 根据状态和数据状态查询，按完成时间倒序
	 * @param status
	 * @param dataStatus
	 * @return
	 */
	List<Ability> findByStatusAndDataStatusOrderByDoneDateDesc(Ability.Status status,String dataStatus);
	
	/**
	 * 根据编码批量查询能力
	 * @param codes
	 * @return
	 * @throws Exception
	 */
	List<Ability> findByCodeIsIn(List<String> codes) throws Exception;
	
	/**
	 * 根据能力id列表和来源查询能力
	 * @param abilityIds
	 * @param source
	 * @return
	 * @throws Exception
	 */
	List<Ability> findByAbilityIdInAndSource(List<Long> abilityIds,Ability.Source source)throws Exception;
	
	
	/**
	 * 根据来源查询能力
	 * @param source
	 * @return
	 * @throws Exception
	 */
	List<Ability> findBySource(Ability.Source source) throws Exception;
}
