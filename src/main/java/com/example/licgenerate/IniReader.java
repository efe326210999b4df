/*
 * Holds key=value pairs read from a UTF-8 file at construction, lets callers read and change them,
 * and save rewrites the whole file from the map. A path that is not a regular file leaves the map
 * empty, and save then creates the file from the values set.
 */
package com.example.licgenerate;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * key=value lines of a licence file. A missing key reads as "".
 */
public class IniReader {

	private String m_path;
	/**
	 * Insertion order: save writes keys in the order first read with new ones last, and a repeated
	 * key keeps its last value.
	 */
	private Map<String, String> m_values = new LinkedHashMap<String, String>();

	public IniReader(String path) {
		m_path = path;
		File file = new File(path);
		if (!file.isFile())
			return;
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				int nIndex = line.indexOf('=');
				// Only the first '=' splits, so "a=b=c" maps a to "b=c"; lines without '=' or
				// starting with it are skipped.
				if (nIndex > 0)
					m_values.put(line.substring(0, nIndex).trim(), line.substring(nIndex + 1).trim());
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getString(String key) {
		String value = m_values.get(key);
		return value == null ? "" : value;
	}

	public void setValue(String key, String value) {
		m_values.put(key, value);
	}

	public void save() {
		try {
			Writer out = new OutputStreamWriter(new FileOutputStream(m_path), "UTF-8");
			for (Map.Entry<String, String> entry : m_values.entrySet()) {
				out.write(entry.getKey() + "=" + entry.getValue() + "\n");
			}
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
