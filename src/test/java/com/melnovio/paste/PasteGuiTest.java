/*
 * Drives the main window without a user, through shared helpers. find searches the component tree
 * recursively, start constructs the window with user.home set to a temporary folder, and click
 * presses buttons by label. HistoryDialogTest reuses these helpers. The tests check startup, two
 * pastes answered by a local HttpServer that paste.url points to, and a paste to a closed port
 * that must show an error and save nothing.
 */
package com.melnovio.paste;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

class PasteGuiTest
{
	/**
	 * Depth-first search that also looks inside matching components, so a match nested in another
	 * match is returned too.
	 */
	static <T> List<T> find(Container container, Class<T> type)
	{
		List<T> found = new ArrayList<>();
		for(Component component : container.getComponents())
		{
			if(type.isInstance(component)) found.add(type.cast(component));
			if(component instanceof Container) found.addAll(find((Container) component, type));
		}
		return found;
	}
	static PasteGui start(File home)
	{
		// Sets the property for the whole JVM before the window is built, so getDataDir and the
		// history files use the temporary folder; it is not restored afterwards.
		System.setProperty("user.home", home.getPath());
		return new PasteGui();
	}
	static PasteProvider provider(PasteGui gui)
	{
		return (PasteProvider) find(gui, JComboBox.class).get(0).getSelectedItem();
	}
	static void click(PasteGui gui, String text)
	{
		// Every button with that exact label is clicked, not just the first.
		for(JButton button : find(gui, JButton.class)) if(button.getText().equals(text)) button.doClick();
	}
	static void paste(PasteGui gui, String text)
	{
		find(gui, JTextArea.class).get(0).setText(text);
		click(gui, "Paste");
	}
	@AfterEach
	void clearUrl()
	{
		// Cleared after each test so later tests fall back to the annotation URL, as the label
		// check in the startup test expects.
		System.clearProperty("paste.url");
	}
	@Test
	void startCreatesDataFolderAndHistoryFilesAndListsProviders(@TempDir File home)
	{
		PasteGui gui = start(home);
		JComboBox<?> providers = find(gui, JComboBox.class).get(0);
		assertEquals("paste.rs", providers.getItemAt(0).toString());
		assertTrue(new File(home, ".paste").isDirectory());
		for(int i = 0; i < providers.getItemCount(); i++) assertTrue(((PasteProvider) providers.getItemAt(i)).getHistoryFile().isFile());
		assertEquals("Pastes to https://paste.rs/", find(gui, JLabel.class).get(0).getText());
		click(gui, "History");
		List<HistoryDialog> opened = new ArrayList<>();
		for(Window window : Window.getWindows()) if(window instanceof HistoryDialog && window.isShowing()) opened.add((HistoryDialog) window);
		assertTrue(opened.get(0).getTitle().startsWith("paste.rs"));
		opened.get(0).dispose();
	}
	@Test
	void pasteShowsAndSavesEachLink(@TempDir File home) throws Exception
	{
		List<String> received = new ArrayList<>();
		// Port 0 lets the system pick a free port; the one chosen is read back below for
		// paste.url.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// Links are numbered by the request count and end with a newline, so the assertion
			// below also checks that the provider trims the body.
			byte[] answer = ("http://paste.test/" + received.size() + "\n").getBytes();
			exchange.sendResponseHeaders(201, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		System.setProperty("paste.url", "http://localhost:" + server.getAddress().getPort() + "/");
		PasteGui gui = start(home);
		// The second text holds a non-ASCII letter, so the received bodies check that the provider
		// sends UTF-8.
		for(String text : new String[] { "first", "zweite Paste ü" })
		{
			paste(gui, text);
			assertEquals("http://paste.test/" + received.size(), find(gui, JTextField.class).get(0).getText());
			Thread.sleep(5); // history entries are told apart by their time
		}
		server.stop(0);
		assertEquals(List.of("first", "zweite Paste ü"), received);
		// The history is expected newest first: the second paste comes before the first.
		assertEquals(List.of("http://paste.test/2", "http://paste.test/1"), provider(gui).getHistory().stream().map(h -> h.link).toList());
		String file = Files.readString(provider(gui).getHistoryFile().toPath());
		assertTrue(file.contains("http://paste.test/1") && file.contains("http://paste.test/2"));
	}
	@Test
	void failedPasteShowsErrorAndSavesNothing(@TempDir File home) throws Exception
	{
		// The socket is bound to take a free port and then closed, so the paste meets a refused
		// connection and the provider returns null.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		System.setProperty("paste.url", "http://localhost:" + closed.getLocalPort() + "/");
		closed.close();
		PasteGui gui = start(home);
		// The paste runs on the event thread because the error dialog is modal and blocks there;
		// this thread polls up to 100 times at 100 ms, about 10 seconds, for a showing window that
		// holds a JOptionPane.
		SwingUtilities.invokeLater(() -> paste(gui, "lost"));
		Window error = null;
		for(int i = 0; i < 100 && error == null; i++, Thread.sleep(100))
		{
			for(Window window : Window.getWindows()) if(window.isShowing() && !find(window, JOptionPane.class).isEmpty()) error = window;
		}
		// Disposing the dialog lets the blocked Paste listener return; the empty invokeAndWait
		// then waits until that listener has finished before the checks read its effects.
		SwingUtilities.invokeAndWait(error::dispose);
		SwingUtilities.invokeAndWait(() -> {});
		assertTrue(provider(gui).getHistory().isEmpty());
		assertEquals(0, provider(gui).getHistoryFile().length());
		assertEquals("", find(gui, JTextField.class).get(0).getText());
	}
}
