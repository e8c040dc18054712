public final class GameSettings {	
    private String name;
    private String token;
    /**
     * Enabled starts true and verbose false until loaded settings change them.
     */
    private boolean enabled = true; 
    private boolean verbose = false;
    /**
     * The three URLs come from the application properties and stay null when a property is absent.
     */
    private String usageUrl;
    private String submitUrl;
    private String viewUrl;	
    	
	public GameSettings() {
		// Name and token start empty rather than null; an empty name is what gets replaced on
		// first run.
		name = "";
		token = "";
		verbose = false;		
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public final String getName() {
		return name;
	}
	
	public final void setName(String name) {
		this.name = name;
	}
	
	public final String getToken() {
		return this.token;
	}
	
	public final void setToken(String token) {
		this.token = token;
	}	
	
	public final boolean isVerbose() {
		return this.verbose;
	}

	public final void setVerbose(boolean verbose) {
		this.verbose = verbose;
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
