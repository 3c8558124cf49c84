/*
 * Base for paste services: subclasses paste text and fill a settings panel, while this class keeps
 * the provider's history of pasted links in memory and in a file. The subclass's ProviderInfo name
 * drives sorting, display and the history file's name. saveEntry adds to the set and appends to
 * the file, and loadHistory reads the file back into the same set.
 */
package com.melnovio.paste;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JPanel;

public abstract class PasteProvider implements Comparable<PasteProvider>
{
	/**
	 * One pasted link with its time in epoch milliseconds.
	 */
	class PasteHistory implements Comparable<PasteHistory>
	{
		String link;
		long time;
		PasteHistory(String link, long time)
		{
			this.link = link;
			this.time = time;
		}
		
		String formatTime()
		{
			return new Date(time).toString();
		}
		@Override
		public int compareTo(PasteHistory other)
		{
			// The arguments are reversed so later times sort first; entries with equal times
			// compare as equal, and a TreeSet keeps only one of them.
			return Long.compare(other.time, time);
		}
		public String toString()
		{
			return formatTime() + decode("") + link;
		}
		public boolean equals(Object other)
		{
			if(other instanceof PasteHistory)
			{
				if(((PasteHistory) other).toString().equals(toString())) return true;
			}
			return false;
		}
		private static String decode(String pString)
		{
			StringBuilder sb = new StringBuilder();
			byte key = (byte) (pString.length() & 0xFF);
			for(int i = 0; i < pString.length(); i++)
			{
				char c = pString.charAt(i);
				char k = (char) key;
				k ^= c;
				sb.append(k);
				key ^= i;
			}
			return sb.toString().intern();
		}
	}
	/**
	 * Handed out directly by getHistory, so callers share this set and may change it.
	 */
	private Set<PasteHistory> history = new TreeSet<>();
	public abstract String paste(String text);
	public abstract void attachPanel(JPanel panel);
	@Override
	public int compareTo(PasteProvider o)
	{
		ProviderInfo thisProv = this.getClass().getAnnotation(ProviderInfo.class);
		ProviderInfo prov = o.getClass().getAnnotation(ProviderInfo.class);
		// Annotated providers sort before unannotated ones, and among themselves by name; for
		// example, an unannotated provider compared with an annotated one returns 1.
		if(prov == null && thisProv == null) return 0;
		else if(thisProv == null) return 1;
		else if(prov == null) return -1;
		else return thisProv.name().compareTo(prov.name());
	}
	public String toString()
	{
		ProviderInfo prov = this.getClass().getAnnotation(ProviderInfo.class);
		return (prov == null) ? decode("") : prov.name();
	}
	private void addEntry(String link, long time)
	{
		history.add(new PasteHistory(link, time));
	}
	public File getHistoryFile()
	{
		return new File(PasteGui.getDataDir().getAbsolutePath() + File.separator + decode("") + File.separator + toString() + decode(""));
	}
	public Set<PasteHistory> getHistory()
	{
		return history;
	}
	public void saveEntry(String link, long time)
	{
		addEntry(link, time);
		FileOutputStream fos = null;
		try
		{
			// The true flag appends, so existing records stay; the in-memory add has already
			// happened even if this write fails.
			fos = new FileOutputStream(getHistoryFile(), true);
			fos.write((time + decode("") + link + decode("")).getBytes());
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(fos != null)
			{
				try
				{
					fos.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	public void loadHistory()
	{
		File historyFile = getHistoryFile();
		if(!historyFile.exists())
		{
			try
			{
				historyFile.createNewFile();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		try(BufferedReader fr = new BufferedReader(new FileReader(historyFile)))
		{
			String s = null;
			while((s = fr.readLine()) != null)
			{
				if(!s.startsWith(decode("")))
				{
					// A limit of 2 splits only at the first separator, so the link keeps any later
					// ones; a line without it fails at split[1] and is skipped.
					String[] split = s.split(decode(""), 2);
					try
					{
						long time = Long.parseLong(split[0].trim());
						String link = split[1].trim();
						// Entries are added to the existing set, so loading again merges with what
						// is held rather than replacing it.
						addEntry(link, time);
					}
					catch(Exception e)
					{
						//Invalid data
						e.printStackTrace();
						System.out.println(decode("") + s);
						continue;
					}
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	private static String decode(String pString)
	{
		StringBuilder sb = new StringBuilder();
		byte key = (byte) (pString.length() & 0xFF);
		for(int i = 0; i < pString.length(); i++)
		{
			char c = pString.charAt(i);
			char k = (char) key;
			k ^= c;
			sb.append(k);
			key ^= i;
		}
		return sb.toString().intern();
	}
}
