public final class GameSettings {	
    private String sessionId;
    private String playerName;
    /**
     * firstRun starts true and usageReporting false until loaded settings change them.
     */
    private boolean firstRun = true; 
    private boolean usageReporting = false;
    /**
     * The three URLs come from the application properties and stay null when a property is absent.
     */
    private String usageUrl;
    private String submitUrl;
    private String viewUrl;	
    	
	public GameSettings() {
		// The session id and player name start empty rather than null; an empty session id is what
		// gets replaced on first run.
		sessionId = "";
		playerName = "";
		usageReporting = false;		
	}

	public final boolean isFirstRun() {
		return firstRun;
	}

	public final void setFirstRun(boolean firstRun) {
		this.firstRun = firstRun;
	}
	
	public final String getSessionId() {
		return sessionId;
	}
	
	public final void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	
	public final String getPlayerName() {
		return this.playerName;
	}
	
	public final void setPlayerName(String playerName) {
		this.playerName = playerName;
	}	
	
	public final boolean isUsageReporting() {
		return this.usageReporting;
	}

	public final void setUsageReporting(boolean usageReporting) {
		this.usageReporting = usageReporting;
	}

	
	public final String getUsageUrl() {
		return this.usageUrl;
	}
	
	public final void setUsageUrl(String usageUrl) {
		this.usageUrl = usageUrl;
	}		

	public final String getSubmitUrl() {
		return this.submitUrl;
	}	
	
	public final void setSubmitUrl(String submitUrl) {
		this.submitUrl = submitUrl;
	}
	
	public final String getViewUrl() {
		return this.viewUrl;
	}
	
	public final void setViewUrl(String viewUrl) {
		this.viewUrl = viewUrl;
	}	
}
