/*
 * Turns the accounts list into ArrayAdapter text rows, one account name per row; the constructor
 * only keeps the list, so no rows exist until build() adds them and returns the adapter for
 * chaining.
 */
package com.ixmerio.app.view;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.ixmerio.xfinder.db.Account;

import java.util.ArrayList;

/**
 * The rows of a Combox's list: the names of the saved accounts, in the list's order. The Combox
 * tells selectListener which row was chosen.
 */
public class AccountAdapter extends ArrayAdapter<String> {
	Combox combox;
	ArrayList accounts;
	public OnSelectListener selectListener;

	public AccountAdapter(Combox combox, Context context, ArrayList accounts) {
		super(context, android.R.layout.simple_list_item_1);
		this.combox = combox;
		this.accounts = accounts;
	}

	/** Fills the rows with the account names. */
	public final AccountAdapter build() {
		for (Object account : accounts) {
			// Every element must be an Account; anything else fails this cast.
			add(((Account) account).getName());
		}
		return this;
	}
}
