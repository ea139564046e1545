/*
 * Maps one ability row of bp_ability as a JPA entity whose key the database generates on insert.
 * Status is stored through StatusConverter as its numeric code, while Source has no converter and
 * so takes JPA's default ordinal enum mapping, where reordering LOCAL and REMOTE would change
 * stored values. Callers fill an instance through the setters and save it through a repository,
 * which assigns the id.
 */
package com.ai.bmg.ability.model;

import java.util.Date;

import javax.persistence.AttributeConverter;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 能力, table bp_ability. dataStatus is "1" for usable and "0" for not.
 */
@Entity
@Table(name = "bp_ability")
public class Ability {
	/**
	 * 能力状态. The column holds the code.
	 */
	public enum Status {
		/**
		 * The column gets these codes, not the ordinals, so the order may change, but the codes
		 * must stay distinct because the converter returns the first match.
		 */
		NEW(0), DONE(1);

		private final int code;

		Status(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}

	/**
	 * 能力来源
	 */
	public enum Source {
		LOCAL, REMOTE
	}

	/**
	 * Maps Status to and from its code.
	 */
	public static class StatusConverter implements AttributeConverter<Status, Integer> {
		@Override
		public Integer convertToDatabaseColumn(Status status) {
			return null == status ? null : status.getCode();
		}

		@Override
		public Status convertToEntityAttribute(Integer code) {
			for (Status status : Status.values()) {
				// The null test comes first because comparing against an unboxed null code would
				// throw; a null code, or an unknown one such as 5, falls through to null.
				if (null != code && status.getCode() == code) {
					return status;
				}
			}
			return null;
		}
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long abilityId;

	private String code;

	private String name;

	private String dataStatus;

	@Convert(converter = StatusConverter.class)
	private Status status;

	private Source source;

	private Date createDate;

	private Date doneDate;

	public Long getAbilityId() {
		return abilityId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDataStatus(String dataStatus) {
		this.dataStatus = dataStatus;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public void setSource(Source source) {
		this.source = source;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public void setDoneDate(Date doneDate) {
		this.doneDate = doneDate;
	}
}
