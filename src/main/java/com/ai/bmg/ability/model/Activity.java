/*
 * Maps one activity row of bp_activity as a JPA entity with a database-generated key, linking an
 * ability and a domain service through plain id fields rather than associations; callers fill it
 * through setters and read back its id and code.
 */
package com.ai.bmg.ability.model;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 活动, table bp_activity. dataStatus is "1" for usable and "0" for not.
 */
@Entity
@Table(name = "bp_activity")
public class Activity {
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long activityId;

	/**
	 * A plain id column, so the entity never loads or checks the ability it names.
	 */
	private Long abilityId;

	private Long domainServiceId;

	private String code;

	private String name;

	private String dataStatus;

	public Long getActivityId() {
		return activityId;
	}

	public void setAbilityId(Long abilityId) {
		this.abilityId = abilityId;
	}

	public void setDomainServiceId(Long domainServiceId) {
		this.domainServiceId = domainServiceId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDataStatus(String dataStatus) {
		this.dataStatus = dataStatus;
	}
}
