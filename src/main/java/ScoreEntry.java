/**
 * A simple class to hold name and score of a game
 */
public final class ScoreEntry {
	private String name;
	private int score;

	/**
	 * Name and score are stored as given with no checks; name may be null.
	 */
	public ScoreEntry(String name, int score) {
		this.name = name;
		this.score = score;
	}	
	
	public final String getName() {
		return name;
	}
	
	public final void setName(String name) {
		this.name = name;
	}
	
	public final int getScore() {
		return score;
	}
	
	public final void setScore(int score) {
		this.score = score;
	}

}
