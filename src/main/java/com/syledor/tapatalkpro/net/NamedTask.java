/*
 * A Runnable with a settable name that queue callbacks use to identify the task.
 */
package com.syledor.tapatalkpro.net;

public abstract class NamedTask implements Runnable {
	private String name;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
