/*
 * Process-wide holder of the current Session and of the disabled game ids, which applyConfig
 * replaces wholesale.
 */
package com.k2.vmg.trachanh;

import java.util.ArrayList;

public class BemContext {

	public static BemContext instance = new BemContext();

	public Session session;

	public ArrayList<String> disableGames = new ArrayList<String>();
}
