/*
 * Declares Spring Data repository queries for Activity that are derived from each method name,
 * filtering by data status, domain service, ability and code.
 */
package com.ai.bmg.ability.repository;

import com.ai.abc.jpa.repository.CustomRepository;
import com.ai.bmg.ability.model.Activity;

import java.io.Serializable;
import java.util.List;

public interface ActivityRepository extends CustomRepository<Activity, Serializable> {
	List<Activity> findByDataStatus(String dataStatus) throws Exception;
	
	List<Activity> findByDomainServiceId(Long domainServiceId) throws Exception;
	
	Activity findByAbilityIdAndCode(Long abilityId,String code) throws Exception;
	
	Activity findByDomainServiceIdAndAbilityId(Long domainServiceId,Long abilityId);

}
