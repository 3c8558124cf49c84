/*
 * Builds the main window, where the user picks a paste provider, types text and sends it, and the
 * returned link is shown and saved to that provider's history. The constructor gathers the
 * providers that are not marked hidden and sorts them. It loads each one's history before listing
 * it in the combo box. The selected provider drives three things: the panel it fills through
 * fillPanel, the Paste button's upload, and the History dialog. getDataDir gives the per-user
 * folder under the home directory.
 */
package com.melnovio.paste;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class PasteGui extends JFrame
{
	private final JComboBox<PasteProvider> providerBox = new JComboBox<>();
	private final JPanel providerPanel = new JPanel();
	private final JTextArea textArea = new JTextArea(10, 40);
	private final JTextField linkField = new JTextField(30);
	public PasteGui()
	{
		this.setTitle("Paste");
		List<PasteProvider> providers = new ArrayList<>();
		for(PasteProvider provider : new PasteProvider[] { new PasteRsProvider() })
		{
			// A provider class without the ProviderInfo annotation gets null here and is still
			// listed; only an annotation with hidden() true keeps it out.
			ProviderInfo info = provider.getClass().getAnnotation(ProviderInfo.class);
			if(info == null || !info.hidden()) providers.add(provider);
		}
		// Collections.sort uses PasteProvider's own natural ordering, so the order in the box
		// comes from that type.
		Collections.sort(providers);
		for(PasteProvider provider : providers)
		{
			provider.loadHistory();
			providerBox.addItem(provider);
		}
		// The listener is added only after the items, so filling the box never runs fillPanel; the
		// explicit call below covers the first selection.
		providerBox.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				fillPanel();
			}
		});
		// fillPanel needs a selected provider; with an empty box getSelectedItem is null and the
		// call throws.
		fillPanel();
		JPanel top = new JPanel(new BorderLayout());
		top.add(providerBox, BorderLayout.NORTH);
		top.add(providerPanel, BorderLayout.CENTER);
		getContentPane().add(top, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(textArea), BorderLayout.CENTER);
		
		JPanel buttonPane = new JPanel(new FlowLayout());
		JButton pasteButton = new JButton("Paste");
		pasteButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				PasteProvider provider = (PasteProvider) providerBox.getSelectedItem();
				// A null link means the provider reported failure, so no history entry is written
				// and the link field keeps its old text.
				String link = provider.paste(textArea.getText());
				if(link == null)
				{
					JOptionPane.showMessageDialog(PasteGui.this, "The paste failed.", "Paste", JOptionPane.ERROR_MESSAGE);
					return;
				}
				// The entry is stamped with the current time in epoch milliseconds.
				provider.saveEntry(link, System.currentTimeMillis());
				linkField.setText(link);
			}
		});
		buttonPane.add(pasteButton);
		// Read-only, so the link can be selected and copied but not edited.
		linkField.setEditable(false);
		buttonPane.add(linkField);
		JButton historyButton = new JButton("History");
		historyButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				new HistoryDialog((PasteProvider) providerBox.getSelectedItem());
			}
		});
		buttonPane.add(historyButton);
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		this.pack();
	}
	private void fillPanel()
	{
		// The previous provider's components are cleared first; revalidate and repaint are then
		// needed because the children of a visible container changed.
		providerPanel.removeAll();
		((PasteProvider) providerBox.getSelectedItem()).attachPanel(providerPanel);
		providerPanel.revalidate();
		providerPanel.repaint();
	}
	public static File getDataDir()
	{
		// The path follows user.home at call time, so setting that property before construction
		// moves all data; mkdirs returns false when the folder already exists, and that result is
		// ignored.
		File dir = new File(System.getProperty("user.home"), ".paste");
		dir.mkdirs();
		return dir;
	}
	public static void main(String[] args)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				new PasteGui().setVisible(true);
			}
		});
	}
}
