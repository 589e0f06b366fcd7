/*
 * Reads a SAX stream of Team and Player elements into a flat list of Player objects, which
 * parsedArray returns. Both element kinds produce a Player built from their attributes. TeamStats
 * and PlayerStats entries alike are added to the stats list of whichever one started last, and
 * each object is appended when its end tag arrives.
 */
package com.dradavel.rush.parser;

import com.dradavel.rush.entities.Player;
import com.dradavel.rush.entities.PlayerStats;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PlayerListParser extends DefaultHandler
{

 
/**
 * This list is replaced at every startDocument and is null until a parse begins.
 */
private ArrayList<Object> _dataItemsArray;
 
 private String textBetween;
 
 
 
 private Player player;
 private PlayerStats PStats;
 
 
        public ArrayList<Object> parsedArray() {
        return _dataItemsArray;
    }
 
 @Override
 public void startElement(String uri,
   String localName,
   String name,
   Attributes attributes)
   throws SAXException
 {
   
		  // A Team is read into a Player object too, so teams and players share one type in the
		  // result.
		  if (localName.equals("Team")) {
			  player = new Player();
			  player.setInfo(giveMeAtt(attributes));
			  player.events = new ArrayList<>();
			  player.PlayerStats = new ArrayList<Object>();
		  } else if (localName.equals("TeamStats")) {
		      PStats=new PlayerStats();
		      PStats.setAvgValue(attributes.getValue("AvgValue"));
		      PStats.setStatsName(attributes.getValue("StatsName"));
		      PStats.setTotalValue(attributes.getValue("TotalValue"));
		      // player must have been set by an earlier Team or Player start; the stats are
		      // skipped only when its list is null.
		      if (player.PlayerStats!=null)
		    	  player.PlayerStats.add(PStats);
		  }
		  else if (localName.equals("Player")) {
			  player = new Player();
			  player.setInfo(giveMeAtt(attributes));
			  player.events = new ArrayList<>();
			  player.PlayerStats = new ArrayList<Object>();
		  } else if (localName.equals("PlayerStats")) {
		      PStats=new PlayerStats();
		      PStats.setAvgValue(attributes.getValue("AvgValue"));
		      PStats.setStatsName(attributes.getValue("StatsName"));
		      PStats.setTotalValue(attributes.getValue("TotalValue"));
		      if (player.PlayerStats!=null)
		    	  player.PlayerStats.add(PStats);
		  }
   textBetween = "";
 }
 
 
 @Override
 public void endElement(String uri,
   String localName,
   String name )
   throws SAXException
 {
   
		  // Both kinds are appended only at their end tags, so the list follows closing order
		  // rather than opening order.
		  if (localName.equals("Player")) {
		   _dataItemsArray.add(player);
		  } else if (localName.equals("Team")) {
			  _dataItemsArray.add(player);
		  } 
  
 }
 
 
 @Override
 public void characters(char[] ch,
   int start,
   int length)
 {
   textBetween += new String(ch, start, length);
 }
 
 
 @Override
 public void endDocument() throws SAXException
 {
   super.endDocument();
 }
 
 
 @Override
 public void startDocument() throws SAXException
 {
   _dataItemsArray = new ArrayList<Object>();
   
   super.startDocument();
 }
 
// Copies the SAX attributes into a name/value map keyed by local name.
private java.util.jar.Attributes giveMeAtt(Attributes attributes)
{
	java.util.jar.Attributes copy=new java.util.jar.Attributes();
    // The copy works as in the other parsers: names must suit java.util.jar.Attributes.Name, and a
    // repeated name keeps the later value.
    for (int i = 0; i < attributes.getLength(); i++) 
     copy.putValue(attributes.getLocalName(i),attributes.getValue(i));
                    return copy;
}
}
