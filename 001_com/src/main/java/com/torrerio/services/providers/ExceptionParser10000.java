/*
 * Turns a ServiceExceptionReport document into a WFSServiceException that carries the report's
 * text; documents without that root element return quietly.
 */
package com.torrerio.services.providers;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ExceptionParser10000 extends AbstractExceptionParser{

	@Override	
	public void parse(Document doc) throws WFSServiceException{
		XPath xpath = DocumentParserTool.createXPath(null);
	    Node serviceExceptionReport;
	    try {
	        // The path is relative to the document node, so it matches only a root element of that
	        // name; an evaluation error is handled like a missing report.
	        serviceExceptionReport = (Node)xpath.evaluate(
	                    "ServiceExceptionReport", doc, XPathConstants.NODE);
	    } catch (XPathExpressionException e) {
	        return;
	    }
	    
	    if(serviceExceptionReport == null){
	    	return;
	    }
	    NodeList nodeList = null;
	    try {
	        nodeList = (NodeList)xpath.evaluate("ServiceException", serviceExceptionReport, XPathConstants.NODESET);
	    } catch (XPathExpressionException e) {
	        throw new WFSServiceException(e);
	    }
	    StringBuffer sb = new StringBuffer();
        // The text of each ServiceException child is appended with no separator, so messages A and
        // B become AB; an entry whose text cannot be read is skipped.
        for(int i = 0; i < nodeList.getLength(); i++) {          
            Node serviceException = nodeList.item(i);
            String exceptionString = null;
            try {
                exceptionString = xpath.evaluate("text()", serviceException);
            } catch (XPathExpressionException e) {
                continue;
            }
            sb.append(exceptionString);
        }
        // Once a report is present this always throws, even when it has no ServiceException
        // children, in which case the message is empty.
        throw new WFSServiceException(sb.toString());
	}
}
