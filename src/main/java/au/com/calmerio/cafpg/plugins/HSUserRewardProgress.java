/*
 * Plain holder for a user's progress on one reward card: stamp count, start and end dates, reward
 * id and last validation date, all kept as strings.
 */
package au.com.calmerio.cafpg.plugins;

/**
 * The user's stamps on one reward card.
 */
public class HSUserRewardProgress {

	/**
	 * The stamp count is text and must be parsed before it is counted or compared.
	 */
	private String num_stamps;
	private String start_date;
	private String end_date;
	/**
	 * Links this progress to a reward through the id string.
	 */
	private String reward_id;
	private String last_validation_date;

	public String getNum_stamps() {
		return num_stamps;
	}

	public void setNum_stamps(String num_stamps) {
		this.num_stamps = num_stamps;
	}

	public void setStart_date(String start_date) {
		this.start_date = start_date;
	}

	public String getEnd_date() {
		return end_date;
	}

	public void setEnd_date(String end_date) {
		this.end_date = end_date;
	}

	public String getReward_id() {
		return reward_id;
	}

	public void setReward_id(String reward_id) {
		this.reward_id = reward_id;
	}

	public void setLast_validation_date(String last_validation_date) {
		this.last_validation_date = last_validation_date;
	}
}
