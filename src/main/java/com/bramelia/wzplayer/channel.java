package com.bramelia.wzplayer;

/**
 * One channel of the login server's answer.
 */
public class channel {

	private String id;
	private String name;

	public channel(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
