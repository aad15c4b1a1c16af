package com.galvolor.util;

import java.io.File;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.XMLConfiguration;

/**
 * Reads values from an XML configuration file.
 */
public class XMLReader
{
	private XMLConfiguration config;
	
	private XMLReader(String fileName){
		// This setting is static and shared by every XMLConfiguration created later. It must run
		// before this one is built so values split on '@' rather than the default comma.
		XMLConfiguration.setDefaultListDelimiter('@');
		File file = new File(fileName);
		try {
			config = new XMLConfiguration(file);
			config.setValidating(false);
		} catch (ConfigurationException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @param fileName the path of xml file
	 */
	public static XMLReader getInstance(String fileName){
		return new XMLReader(fileName);
	}
	
	/**
	 * @param tag the key of the value to read
	 */
	public String getString(String tag){
		return config.getString(tag);
	}
}
