/*
 * Holds one theme option: a type, a string value and an integer id. The id stays 0 until setId is
 * called. toString prints all three fields for logging.
 */
package com.evririo.lockscreen.theme;

class ThemeOption {

    private String mType;
    private String mValue;
	private int mID;
    
    public ThemeOption() {
    }
    
    public ThemeOption(String type) {
        mType = type;
    }
    
    public ThemeOption(String type, String value) {
        this(type);
        mValue = value;
    }

    public void setId(int id) {
    	mID = id;
    }
    
    public String getType() {
        return mType;
    }
    
    public String getValue() {
        return mValue;
    }
    
    public int getId() {
    	return mID;
    }    
    
    public void setValue(String value) {
        mValue = value;
    }
    @Override
    public String toString(){
        return "ThemeOption: [id: " + mID + "], " +
    			"[type: " + mType + "], " +
    			"[val: " + mValue + "]";
    }
}
