/*
 * Maps one row of bp_flow_activity, the link from a flow's activity to the child ability it calls,
 * as a JPA entity with a database-generated key; both ends are plain ids, and dataStatus marks
 * whether the link is usable.
 */
package com.ai.bmg.ability.model;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 流程活动与子能力的关系, table bp_flow_activity: the activity of a flow calls the child ability.
 */
@Entity
@Table(name = "bp_flow_activity")
public class FlowActivity {
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long flowActivityId;

	private Long activityId;

	private Long childAbilityId;

	private String dataStatus;

	public Long getActivityId() {
		return activityId;
	}

	public void setActivityId(Long activityId) {
		this.activityId = activityId;
	}

	public void setChildAbilityId(Long childAbilityId) {
		this.childAbilityId = childAbilityId;
	}

	public void setDataStatus(String dataStatus) {
		this.dataStatus = dataStatus;
	}
}
