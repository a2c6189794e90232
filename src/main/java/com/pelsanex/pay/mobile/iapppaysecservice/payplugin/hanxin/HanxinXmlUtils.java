/*
 * Pulls the text between two marker strings out of a payment XML response, such as the response
 * code between the tags defined here.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.payplugin.hanxin;

import com.pelsanex.pay.mobile.iapppaysecservice.utils.PayStringUtils;

public class HanxinXmlUtils
{
  public static final String RESP_CODE_BEGIN_TAG = "<respCode>";
  public static final String RESP_CODE_END_TAG = "</respCode>";

  public static String getXmlTagValue(String PaymentXml, String tagStartStr, String tagEndStr)
  {
    String tagValue = null;
    if ((!PayStringUtils.isEmpty(PaymentXml)) && (!PayStringUtils.isEmpty(tagStartStr)) && (!PayStringUtils.isEmpty(tagEndStr)))
    {
        // Takes the first match of each marker without any XML parsing:
        // "<a><respCode>00</respCode>" gives start 13 and end 15, so "00". A missing end tag makes
        // substring throw.
        final int tagStartIndex = PaymentXml.indexOf(tagStartStr) + tagStartStr.length();
        final int tagEndIndex = PaymentXml.indexOf(tagEndStr);
        tagValue = PaymentXml.substring(tagStartIndex, tagEndIndex);
    }

    return tagValue;
  }
}
