/*
 * Plain holder for one bank binding record, with a bind id, a bank name, a last-number string and
 * an msisdn, each readable either through its public field or its accessor.
 */
package com.pelsanex.pay.mobile.message.paramlist;

public class BankBindInfo
{
    public String bindId;
    public String bankname;
    public String lastNo;
    public String msisdn;
    
    public String getBindId()
    {
        return bindId;
    }
    
    public void setBindId(String bindid)
    {
        this.bindId = bindid;
    }
    
    /**
     * The accessor pair is named BankName while the field is bankname; both read and write the
     * same value.
     */
    public String getBankName()
    {
        return bankname;
    }
    
    public void setBankName(String bankname)
    {
        this.bankname = bankname;
    }
    
    public String getLastNo()
    {
        return lastNo;
    }
    
    public void setLastNo(String lastno)
    {
        this.lastNo = lastno;
    }
    
    public String getMsisdn()
    {
        return msisdn;
    }
    
    public void setMsisdn(String msisdn)
    {
        this.msisdn = msisdn;
    }
    
}
