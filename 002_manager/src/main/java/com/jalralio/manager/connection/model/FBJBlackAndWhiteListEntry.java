/*
 * Wraps one row of the information_schema black_and_white_list table: an address, a netmask,
 * white-listed and secure flags, and the row's primary key. getBlackAndWhiteLists turns a query
 * result into entries sorted by address. Each entry can then rewrite or delete its own row by pk
 * through a shared connection, and both write paths follow with an "update black and white cache"
 * statement.
 */
package com.jalralio.manager.connection.model;

import com.jalralio.manager.util.FBJSharedConnection;

import java.sql.ResultSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class FBJBlackAndWhiteListEntry
{
	private String	ipAddress;
	private String	netmask;
	private boolean	whiteListed;
	private boolean secure;
	private int		pk;

	
	/**
	 * Reads columns 1 to 5 of the row the cursor is already on. A flag is true only for the exact
	 * text YES, so null, NO or any other text gives false. A failing read is printed and
	 * swallowed, which leaves the later fields at null, false or 0.
	 */
	public FBJBlackAndWhiteListEntry(ResultSet resultSet)
	{
		try
		{
			ipAddress = resultSet.getString(1);
			netmask = resultSet.getString(2);
			String tmpStr = resultSet.getString(3);
			whiteListed = (tmpStr != null && tmpStr.equals("YES")) ? true : false;
			tmpStr = resultSet.getString(4);
			this.secure = (tmpStr != null && tmpStr.equals("YES")) ? true : false;
			pk = resultSet.getInt(5);
		} 
		catch (Exception e)
		{
			System.out.println("Exception: " + e.getMessage());
			e.printStackTrace();
		}
	}

	public String ipAddress()
	{
		return ipAddress;
	}
	
	public String netmask()
	{
		return netmask;
	}
	
	public boolean whiteListed()
	{
		return whiteListed;
	}
	
    public boolean secure()
    {
        return this.secure;
    }

	/**
	 * Reads every remaining row, then sorts by address ignoring case. If a read fails partway, the
	 * entries built so far are still sorted and returned.
	 */
	public static Vector getBlackAndWhiteLists(ResultSet resultSet)
	{
		Vector entriesArray = new Vector();
		
		try
		{
			while (resultSet.next())
			{
				FBJBlackAndWhiteListEntry entry = new FBJBlackAndWhiteListEntry(resultSet);
				entriesArray.add(entry);
			}
		}
		catch (Exception e)
		{
			System.out.println("Exception: " + e.getMessage());
			e.printStackTrace();
		}
		
		Collections.sort(entriesArray, blackAndWhiteListCompare);
				
		return entriesArray;
	}
	
	public static Comparator blackAndWhiteListCompare = new Comparator()
	{
		public int compare(Object o1, Object o2)
		{
			return ((FBJBlackAndWhiteListEntry)o1).ipAddress().compareToIgnoreCase(((FBJBlackAndWhiteListEntry)o2).ipAddress());
		}
	};
	
	/**
	 * Writes only when at least one of the four values differs, and returns whether it did. The
	 * strings are compared case-sensitively and must not be null. The entry's own fields are not
	 * changed, so later calls still compare against the values read at construction.
	 */
	public boolean checkChangesAndUpdate(String newAddress, String newNetmask, boolean newIsWhiteListed, boolean newIsSecure, FBJSharedConnection connection) throws Exception 
	{
		boolean changes = false;
		
		if (!newAddress.equals(ipAddress)) changes = true;
		if (!newNetmask.equals(netmask)) changes = true;
		if (newIsWhiteListed != whiteListed) changes = true;
		if (newIsSecure != secure) changes = true;
		
		if (changes)
		{
			String sqlStr;
			
			// single quotes are doubled so the values stay inside their SQL literals
			sqlStr = 
			"update \"information_schema\".\"black_and_white_list\" set \"ip_addr\" = " + 
				"'" + newAddress.replace("'", "''") + "', " +
				"\"netmask\" = " + 
				"'" + newNetmask.replace("'", "''") + "', " +
				"\"white_listed\" = " + 
				"'" + ((newIsWhiteListed) ? "YES" : "NO") +  "', " +
				"\"secure\" = " + 
				"'" + ((newIsSecure) ? "YES" : "NO") +  "' " +
				"where \"black_and_white_list_pk\" = " + 
				pk +
			";";
			
			connection.executeUpdate(sqlStr);
			sqlStr = "update black and white cache;";
			connection.executeUpdate(sqlStr);
		}
			
		return changes;
	}

	public void dropRule(FBJSharedConnection connection) throws Exception 
	{
		String sqlStr = 
			"delete from \"information_schema\".\"black_and_white_list\" where \"black_and_white_list_pk\" = " + pk +  ";";
		connection.executeUpdate(sqlStr);
		sqlStr = "update black and white cache;";
		connection.executeUpdate(sqlStr);
	}
}
