/*
 * Checks the history dialog of the first listed provider, after two entries are saved at times
 * 1000 and 2000. It checks newest-first listing, removal of a selected entry, and clearing, each
 * against both the in-memory history and the history file. It also checks copying one or all links
 * to the system clipboard and closing with Cancel.
 */
package com.melnovio.paste;

import static com.melnovio.paste.PasteGuiTest.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.melnovio.paste.PasteProvider.PasteHistory;

class HistoryDialogTest
{
	private PasteProvider provider;
	private HistoryDialog dialog;
	private JList<?> list;
	private List<JButton> buttons = new ArrayList<>(); // Remove all, Remove, Copy, Copy all, Cancel
	private void open(File home)
	{
		// start points user.home at the temporary folder, so the history file is created there and
		// not in the real home.
		provider = PasteGuiTest.provider(PasteGuiTest.start(home));
		provider.saveEntry("http://old/1", 1000);
		provider.saveEntry("http://new/2", 2000);
		dialog = new HistoryDialog(provider);
		list = find(dialog, JList.class).get(0);
		// The exact-class check leaves out JButton subclasses nested inside other components, so
		// the list keeps only the plain buttons, in depth-first layout order.
		for(JButton button : find(dialog, JButton.class)) if(button.getClass() == JButton.class) buttons.add(button);
	}
	private List<String> shown()
	{
		List<String> links = new ArrayList<>();
		for(int i = 0; i < list.getModel().getSize(); i++) links.add(((PasteHistory) list.getModel().getElementAt(i)).link);
		return links;
	}
	@Test
	void listsNewestFirstAndRemoves(@TempDir File home) throws Exception
	{
		open(home);
		assertEquals(List.of("http://new/2", "http://old/1"), shown());
		// With no row selected, Remove changes nothing and both entries stay.
		buttons.get(1).doClick();
		assertEquals(2, shown().size());
		list.setSelectedIndex(0);
		buttons.get(1).doClick();
		assertEquals(List.of("http://old/1"), shown());
		assertEquals(1, provider.getHistory().size());
		String file = Files.readString(provider.getHistoryFile().toPath());
		assertTrue(file.contains("http://old/1") && !file.contains("http://new/2"));
		buttons.get(0).doClick();
		assertTrue(shown().isEmpty() && provider.getHistory().isEmpty());
		// Remove all leaves the history file present but empty, with length 0.
		assertEquals(0, provider.getHistoryFile().length());
		dialog.dispose();
	}
	@Test
	void copiesAndCancels(@TempDir File home) throws Exception
	{
		open(home);
		list.setSelectedIndex(1);
		buttons.get(2).doClick();
		// This reads the real system clipboard, so the test needs a desktop session, not a
		// headless one.
		String copied = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		assertTrue(copied.contains("http://old/1") && !copied.contains("http://new/2"));
		buttons.get(3).doClick();
		copied = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		assertTrue(copied.contains("http://old/1") && copied.contains("http://new/2"));
		buttons.get(4).doClick();
		// Cancel disposes the dialog, which makes it no longer displayable.
		assertFalse(dialog.isDisplayable());
	}
}
