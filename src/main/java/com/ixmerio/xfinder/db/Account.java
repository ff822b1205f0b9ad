/*
 * Immutable name and password pair, written to and read back from AccountStore and listed by
 * AccountAdapter.
 */
package com.ixmerio.xfinder.db;

/**
 * A signed-in account as the login screen keeps it: the name and the remembered password ("" when
 * not remembered).
 */
public class Account {
	private String name;
	private String password;

	public Account(String name, String password) {
		this.name = name;
		this.password = password;
	}

	public final String getName() {
		return name;
	}

	public final String getPassword() {
		return password;
	}
}
