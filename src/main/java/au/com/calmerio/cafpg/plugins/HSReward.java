/*
 * Plain holder for one reward's fields, including its id, its active and redeemed state and its
 * dates, all kept as strings.
 */
package au.com.calmerio.cafpg.plugins;

/**
 * A loyalty reward.
 */
public class HSReward {

	/**
	 * Counts and periods are text, so they must be parsed before they are compared.
	 */
	private String check_ins;
	private String validation_period;
	/**
	 * Has the same name as the reward_id field of HSUserRewardProgress.
	 */
	private String reward_id;
	/**
	 * active and redeemed are strings, not booleans, so checks on them must compare text.
	 */
	private String active;
	private String redeemed;
	private String redeemed_on;
	private String validated_on;
	private String title;
	private String description;

	public String getCheck_ins() {
		return check_ins;
	}

	public void setCheck_ins(String check_ins) {
		this.check_ins = check_ins;
	}

	public String getValidation_period() {
		return validation_period;
	}

	public void setValidation_period(String validation_period) {
		this.validation_period = validation_period;
	}

	public String getReward_id() {
		return reward_id;
	}

	public void setReward_id(String reward_id) {
		this.reward_id = reward_id;
	}

	public String getActive() {
		return active;
	}

	public void setActive(String active) {
		this.active = active;
	}

	public String getRedeemed() {
		return redeemed;
	}

	public void setRedeemed(String redeemed) {
		this.redeemed = redeemed;
	}

	public String getRedeemed_on() {
		return redeemed_on;
	}

	public void setRedeemed_on(String redeemed_on) {
		this.redeemed_on = redeemed_on;
	}

	public String getValidated_on() {
		return validated_on;
	}

	public void setValidated_on(String validated_on) {
		this.validated_on = validated_on;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
