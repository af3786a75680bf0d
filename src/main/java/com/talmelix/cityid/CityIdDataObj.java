/*
 * Holds one lookup result (the NPA, NXX and CC codes, a number type, and the city, state and
 * country names) and formats the names for display. The three getFormatted methods all go through
 * getFormattedName, which caps text at 24 characters in FixStringCase. That routine makes one pass
 * that swaps encoded punctuation for real punctuation and lowercases every letter it does not keep
 * capitalized.
 */
package com.talmelix.cityid;

/**
 * Result of a city id lookup.
 *
 */
public class CityIdDataObj implements CityIdDefines
{

	int NPA;
	int NXX;
	int CC;
	int numberType;
	String strCityName;
	String strStateName;
	String strStateAbv;
	String strCountryName;

	/**
	 * Number types
	 */
	static final int NUMBER_TYPE_ERROR = 0;
	static final int NUMBER_TYPE_NANP = 1;
	static final int NUMBER_TYPE_CC = 2;
	static final int NUMBER_TYPE_VOIP = 3;
	static final int NUMBER_TYPE_411 = 4;

	public CityIdDataObj()
	{
		NPA = 0;
		NXX = 0;
		CC = 0;
		// Zero equals NUMBER_TYPE_ERROR, so a fresh object reads as an error result until a lookup
		// fills it in.
		numberType = 0;
		strCityName = null;
		strStateName = null;
		strStateAbv = null;
		strCountryName = null;
	}

	@Override
	public String toString()
	{
		return (" NPA: " + NPA + " NXX: " + NXX + " CC: " + CC + " STATE NAME: " + strStateName + " STATE ABV: " + strStateAbv + " CITY NAME: "
				+ strCityName + " COUNTRY NAME: " + strCountryName);
	}

	/*****************************************************************
	 * Function to Get the City Name with proper format applied on it.
	 *
	 * @return strCityName - name of the city
	 */
	public String getFormattedCityName()
	{
		return getFormattedName(strCityName);
	}

	public String getFormattedStateName()
	{
		return getFormattedName(strStateName);
	}

	public String getFormattedCountryName()
	{
		return getFormattedName(strCountryName);
	}

	public String getFormattedName(String name)
	{
		return FixStringCase(name, 24);
	}

	// Truncates the name, decodes the encoded punctuation and lowercases all but the capitalized letters.
	String FixStringCase(String psz, int nMaxChars)
	{
		String szNew;
		if ((psz != null) && (psz.length() != 0))
		{
			StringBuffer strCase = new StringBuffer(psz);
			if (psz.length() > nMaxChars)
			{
				strCase.setLength(nMaxChars);
			}
			int nLen = strCase.length();
			boolean bNextCapped = false;
			boolean bThisCapped;
			for (int i = 0; i < nLen; ++i)
			{
				bThisCapped = bNextCapped;
				bNextCapped = false;
				char c = strCase.charAt(i);

				// szEncoded and szReplacements are parallel, so the position found here picks the
				// replacement. For example, WINSTON_SALEM becomes Winston Salem: '_' turns into a
				// space and marks the next letter to keep its case.
				int iReplacement = szEncoded.indexOf(c);
				if (iReplacement != -1)
				{
					c = szReplacements.charAt(iReplacement);
					strCase.setCharAt(i, c);
					if (c != '\'')
					{
						bNextCapped = true; // foo/bar or Foo-bar
					}
					else
					{
						bNextCapped = false;
					}
				}
				if (i > 0)
				{
					// This test reads the previous letter after it has already been lowered, so
					// MCDONALD gives McDonald. Likewise D^ARBANVILLE gives d'Arbanville, because
					// an uppercase letter before the apostrophe keeps the next letter capitalized,
					// and a prior D is itself lowered.
					if ((i > 1) && (strCase.charAt(i - 1) == 'c') && (strCase.charAt(i - 2) == 'M'))
					{
						bThisCapped = true; // McDonald
					}
					else if ((i > 1) && (strCase.charAt(i - 1) == '\''))
					{
						char cPrior = strCase.charAt(i - 2);
						bThisCapped = Character.isUpperCase(cPrior); // D'Arbanville
						if (cPrior == 'D')
						{
							strCase.setCharAt(i - 2, 'd');
						}
					}

					if (!bThisCapped)
					{
						strCase.setCharAt(i, Character.toLowerCase(c));
					}
				}
			}
			szNew = strCase.toString();
		}
		else
		{
			szNew = "";
		}

		return szNew;
	}

	protected static final String szEncoded = "\\]^_";
	protected static final String szReplacements = "/-\' ";
}
