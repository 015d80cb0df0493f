package com.zaldalix.flimme.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;

public class AccountResolver {

	/* Tries to resolve the last logged in user */
	public static Account checkSavedAccount(Context context) {
		AccountManager am = AccountManager.get(context);
		Account[] accounts = am.getAccountsByType("com.zaldalix.flimme");
		
		// Get the preferences from the app-context.
		SharedPreferences preferences = context.getSharedPreferences("com.zaldalix.flimme", Context.MODE_PRIVATE);
		String lastUser = preferences.getString("lastUser", null);
		Account activeAccount = null;
		// A null or unknown lastUser matches nothing and null is returned. The loop doesn't break,
		// so the last matching account wins.
		for(Account a : accounts) {
			// Try to look if a stored account-name exists in the list of available accounts.
			if(a.name.equals(lastUser)) { // we have found the account
				activeAccount = a;
			}
		}
		return activeAccount;
	}
}
