/*
 * Normalises a two-letter region code to one the region list accepts: codes listed directly come
 * back upper-cased, a few listed neighbours fold into SA, and anything else falls back to US. Both
 * lookup tables are built once in the static block from the two enums, so getRegion only does set
 * and map lookups.
 */
package com.zenviro.youtube;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

public class YouTubeRegionMapper {
	private enum YT_REGION {

		AR,	// Argentina
		AU,	// Australia
		BE,	// Belgium
		BR,	// Brazil
		CA,	// Canada
		CL,	// Chile
		CO,	// Colombia
		CZ,	// Czech Republic
		EG,	// Egypt
		FR,	// France
		DE,	// Germany
		GB,	// Great Britain
		HK,	// Hong Kong
		HU,	// Hungary
		IN,	// India
		IE,	// IRELAND
		IL,	// Israel
		IT,	// Italy
		JP,	// Japan
		JO,	// Jordan
		MY,	// Malaysia
		MX,	// Mexico
		MA,	// Morocco
		NL,	// Netherlands
		NZ,	// New Zealand
		PE,	// Peru
		PH, // Philipines	
		PL,	// Poland
		RU,	// Russia
		SA, // Saudi Arabia
		SG, // Singapore
		ZA, // South Africa
		KR,	// South Korea
		ES,	// Spain
		SE,	// Sweden
		TW,	// Taiwan
		AE,	// UAE
		US,	// US
	}
	
	private enum SA_REGION {
		KW, 	// Kuwait
		OM, 	// Oman
		BH, 	// Bahrain
		LB, 	// Lebanon
		SY, 	// Syria
		YE, 	// Yemen
		QA		// Qatar
	}
	
	/**
	 * Holds the enum names as plain strings so getRegion can test any input without Enum.valueOf
	 * throwing on an unknown code.
	 */
	private static final HashSet<String> ytRegionSet;
	private static final HashMap<String, String> derivedRegionSet; 
	
	static {
	    ytRegionSet = new HashSet<String>();
		for (YT_REGION r : YT_REGION.values()) {
		    ytRegionSet.add(r.name());
		}
		
		// prepopulate with regions that are part of a YT region, but
		// not supported directly
		derivedRegionSet = new HashMap<String, String>();
		for (SA_REGION r : SA_REGION.values()) {
		    derivedRegionSet.put(r.name(), "SA");
		}
	}
	public static String getRegion(String region) {
	    // Locale.ENGLISH keeps the upper-casing independent of the device locale, so "in" always
	    // becomes "IN"; a null region throws here.
	    String upperCaseRegion = region.toUpperCase(Locale.ENGLISH);
	    if (ytRegionSet.contains(upperCaseRegion)) {
	        return upperCaseRegion;
	    }
	    
	    if (derivedRegionSet.containsKey(upperCaseRegion)) {
	        return derivedRegionSet.get(upperCaseRegion);
	    }
	    
	    return "US";
	}
}
