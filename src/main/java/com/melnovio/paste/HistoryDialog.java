/*
 * Builds and at once shows a dialog listing one provider's paste history, newest first, with
 * buttons to remove entries, copy links to the clipboard, or close. The list model is filled once
 * from the provider's history set. Removals must therefore update the model, that set and the
 * history file: clearing all truncates the file, while removing a selection rewrites it from the
 * entries left.
 */
package com.melnovio.paste;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import com.melnovio.paste.PasteProvider.PasteHistory;

public class HistoryDialog extends JDialog
{
	private final JPanel panel = new JPanel();
	/**
	 * Filled once in the constructor and never reloaded, so each removal button updates it by
	 * hand.
	 */
	private DefaultListModel<PasteHistory> listModel;
	private JList<PasteHistory> historyList;
	public HistoryDialog(PasteProvider provider)
	{
		this.setTitle(provider.toString() + decode(""));
		// This is the provider's own set, not a copy, so removing through it changes the
		// provider's in-memory history too.
		final Set<PasteHistory> history = provider.getHistory();
		this.setBounds(100, 100, 450, 300);
		this.getContentPane().setLayout(new BorderLayout());
		panel.setLayout(new FlowLayout());
		panel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(panel, BorderLayout.CENTER);
		listModel = new DefaultListModel<>();
		// The set is a TreeSet ordered newest first, so the list shows entries in that order.
		for(PasteHistory ph : history) listModel.addElement(ph);
		historyList = new JList<>(listModel);
		historyList.setFixedCellHeight(15);
		JScrollPane scrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setViewportView(historyList);
		scrollPane.setSize(panel.getSize());
		panel.setLayout(new BorderLayout());
		panel.add(scrollPane, BorderLayout.CENTER);
		
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		
		JButton removeAllButton = new JButton(decode(""));
		removeAllButton.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The view and the in-memory set are emptied before the file; if truncating fails,
				// both stay empty and the error is only printed.
				listModel.clear();
				provider.getHistory().clear();
				try
				{
					// Opening without append truncates the file to zero bytes; nothing is written,
					// so the stream is closed at once.
					FileOutputStream fos = new FileOutputStream(provider.getHistoryFile());
					fos.close();
				}
				catch (FileNotFoundException e1)
				{
					e1.printStackTrace();
				}
				catch (IOException e1)
				{
					e1.printStackTrace();
				}
			}
			
		});
		buttonPane.add(removeAllButton);
		
		JButton removeButton = new JButton(decode(""));
		removeButton.addActionListener(new ActionListener()
		{
			// This listener has its own decode with the same body, and the calls inside it resolve
			// here: each character is XORed with a rolling key that starts at the length's low
			// byte and is XORed with the index after each step.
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
			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				// An index of -1 means nothing is selected, and then the button does nothing.
				if(historyList.getSelectedIndex() != -1)
				{
					List<PasteHistory> selected = historyList.getSelectedValuesList();
					// TreeSet finds entries by compareTo, so a match is decided by time alone.
					history.removeAll(selected);
					for(PasteHistory ph : selected)
					{
						// removeElement matches by equals, which compares the entries' toString
						// text.
						listModel.removeElement(ph);
					}
					// Rewrite the history file with the remaining entries
					try(FileOutputStream fos = new FileOutputStream(provider.getHistoryFile()))
					{
						// Each remaining entry is written as time then link, each followed by a
						// fixed string, matching the layout saveEntry appends, so loadHistory can
						// read the file back.
						Iterator<PasteHistory> it = history.iterator();
						while(it.hasNext())
						{
							PasteHistory ph = it.next();
							fos.write((ph.time + decode("") + ph.link + decode("")).getBytes());
						}
					}
					catch (FileNotFoundException e)
					{
						e.printStackTrace();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
			
		});
		buttonPane.add(removeButton);
		
		JButton copyToClipboard = new JButton(decode(""));
		copyToClipboard.addActionListener(new ActionListener(){
			
			//Copy the selected strings to the clipboard
			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				if(historyList.getSelectedIndex() != -1)
				{
					List<PasteHistory> selected = historyList.getSelectedValuesList();
					StringBuilder sb = new StringBuilder();
					for(PasteHistory ph : selected)
					{
						// Each link gets the same fixed suffix so several links stay apart in the
						// copied text; selected values come in list order, newest first.
						sb.append(ph.link + decode(""));
					}
					StringSelection myStringSelection = new StringSelection(sb.toString());
					Toolkit.getDefaultToolkit().getSystemClipboard().setContents(myStringSelection, null);
				}
			}
			
		});
		buttonPane.add(copyToClipboard);
		
		JButton cancelButton = new JButton(decode(""));
		cancelButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				HistoryDialog.this.dispose();
			}
		});
		JButton copyAllToClipboard = new JButton(decode(""));
		copyAllToClipboard.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e)
			{
				// This reads the provider's set rather than the list model, so entries added after
				// the dialog opened are copied too.
				Set<PasteHistory> toCopy = provider.getHistory();
				StringBuilder sb = new StringBuilder();
				for(PasteHistory ph : toCopy)
				{
					sb.append(ph.link + decode(""));
				}
				StringSelection myStringSelection = new StringSelection(sb.toString());
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(myStringSelection, null);
			}
			
		});
		buttonPane.add(copyAllToClipboard);
		cancelButton.setActionCommand(decode(""));
		buttonPane.add(cancelButton);
		
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setVisible(true);
	}
	/**
	 * Each character is XORed with a key that starts at the length's low byte and is XORed with
	 * the index after use; the result is interned.
	 */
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
