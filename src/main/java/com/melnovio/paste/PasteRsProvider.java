/*
 * Uploads text to a paste service with one HTTP POST of its UTF-8 bytes and takes the response
 * body as the link. The target comes from the paste.url system property if set, otherwise from the
 * ProviderInfo url. Any I/O failure is printed and turned into null.
 */
package com.melnovio.paste;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.swing.JLabel;
import javax.swing.JPanel;

@ProviderInfo(name = "paste.rs", url = "https://paste.rs/")
public class PasteRsProvider extends PasteProvider
{
	private String getUrl()
	{
		// The property is read on every call, so setting it before a paste redirects that paste.
		return System.getProperty("paste.url", getClass().getAnnotation(ProviderInfo.class).url());
	}
	@Override
	public String paste(String text)
	{
		try
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(getUrl()).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			try(OutputStream out = connection.getOutputStream())
			{
				out.write(text.getBytes(StandardCharsets.UTF_8));
			}
			// For an error status such as 404 or 500, HttpURLConnection's getInputStream throws
			// IOException, which also ends in null.
			try(InputStream in = connection.getInputStream())
			{
				return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
	}
	@Override
	public void attachPanel(JPanel panel)
	{
		panel.add(new JLabel("Pastes to " + getUrl()));
	}
}
