package norririo.maruta.xml;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class SheetHandler extends DefaultHandler {
	
	public ArrayList<String> rows = new ArrayList<String>();
	boolean	incell = false;
	boolean inPhonetic = false;
	String	sheetOfName = "";
	@Override
	public void characters(char[] ch, int start, int length) {

		String tmp = new String(ch, start, length);
		tmp = tmp.trim();
		if (tmp.compareTo("") == 0) {
			tmp = "";
		}
		int n=rows.size();
		if(n > 0 && incell) {
			if (!inPhonetic) {
				rows.set(n - 1, rows.get(n - 1) + tmp);

			}
		}
	}
	@Override
	public void endDocument() {
		System.out.println("endDocument");
	}
	@Override
	public void endElement(String uri, String localName, String qName) {
		localName = qName.trim();
		if(localName.compareToIgnoreCase("cell")==0){
			incell = false;
		}
		if(localName.compareToIgnoreCase("PhoneticText")==0){
			inPhonetic = false;
		}
		System.out.println("endElement: " + qName);
	}

	@Override
	public void startDocument() {
		System.out.println("startDocument");
		rows.clear();
	}
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		String attr;
		String attrname;
		String targetstr = qName.trim();
		localName = qName;
		int	i1 = 0;
		int n = 0;
		i1 = targetstr.indexOf("Worksheet");
		if(i1 == 0){
			targetstr = attributes.toString();
			int i = 0;
			n = attributes.getLength();
			for(i= 0;i < n;i++){
				attrname = attributes.getQName(i).trim();
				attr =  attributes.getValue(i).trim();
				if(attrname.compareToIgnoreCase("ss:name")==0){
					sheetOfName = attr;
				}
				if(attrname.compareTo("勤怠") == 0){
					incell = true;
				}
			}
		}
		
		if(localName.trim().compareToIgnoreCase("row")==0){
			rows.add(sheetOfName);
		}
		
		if(localName.trim().compareToIgnoreCase("cell")==0){
			incell = true;
			n = rows.size();
			rows.set(n - 1,rows.get(n - 1) + ",");
		}
		if(localName.trim().compareToIgnoreCase("PhoneticText")==0){
			inPhonetic = true;
		}
		targetstr = attributes.toString();
		int idx;
		String	s1;
		n = attributes.getLength();
		for(idx= 0;idx < n;idx++){
			attrname = attributes.getLocalName(idx);
			targetstr = attributes.getQName(idx);
			attr =  attributes.getValue(idx);
			s1 = targetstr.compareTo("Worksheet ss:Name") == 0 ? "":attr;
			
		}
		System.out.println("startElement: " + qName);
	}
}
