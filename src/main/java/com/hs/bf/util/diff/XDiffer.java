package com.hs.bf.util.diff;

import java.io.IOException;
import java.io.StringWriter;

import org.pageseeder.diffx.DiffXException;
import org.pageseeder.diffx.algorithm.GuanoAlgorithm;
import org.pageseeder.diffx.config.DiffXConfig;
import org.pageseeder.diffx.load.SAXRecorder;
import org.pageseeder.diffx.sequence.EventSequence;

import com.hs.bf.util.diff.format.SmartXMLFormatter;

/**
 * Compares two XML documents and writes their difference as XML, marked with the
 * xdf:insert / xdf:delete elements and attributes of SmartXMLFormatter.
 */
public class XDiffer {

	/**
	 * @param xml1 the new XML: what it has and xml2 has not is marked inserted
	 * @param xml2 the old XML: what it has and xml1 has not is marked deleted
	 * @return the difference as an XML document
	 */
	public static String diff(String xml1, String xml2) throws DiffXException, IOException {
		DiffXConfig config = new DiffXConfig();
		SAXRecorder recorder = new SAXRecorder();
		recorder.setConfig(config);
		EventSequence sequence1 = recorder.process(xml1);
		EventSequence sequence2 = recorder.process(xml2);

		StringWriter out = new StringWriter();
		SmartXMLFormatter formatter = new SmartXMLFormatter(out);
		formatter.setConfig(config);
		formatter.declarePrefixMapping(sequence1.getPrefixMapping());
		formatter.declarePrefixMapping(sequence2.getPrefixMapping());
		new GuanoAlgorithm(sequence1, sequence2).process(formatter);
		return out.toString();
	}
}
