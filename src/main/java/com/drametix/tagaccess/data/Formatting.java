/*
 * Stores formatting elements, each with a type and rules, and looks up a rule's actions by type
 * and rule index. Jackson maps the "formatting" property through a getter and setter that convert
 * between ArrayList and the internal array, and lookups return null when nothing matches.
 */
package com.drametix.tagaccess.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Formatting
{
    /**
     * Null means no elements, because the setter stores null instead of an empty array.
     */
    private FormattingElement[] formatting = null;

    /**
     * inKey is a zero-based rule index: with three rules, inKey 2 returns the third rule's actions
     * and inKey 3 returns null.
     */
    public ArrayList<Action> getActionList(int inType, int inKey)
    {
        ArrayList<Rule> myRuleList = getRuleList(inType);

        if(myRuleList == null) return null;

        int ruleSize = myRuleList.size();

        //如果Rule有設定才處理
        if(ruleSize >= 1 && ruleSize > inKey)
        {
            return myRuleList.get(inKey).getActions();
        }
        else return null;

    }

    public ArrayList<Rule> getRuleList(int inType)
    {
        if(formatting == null)
        {
            return null;
        }

        //如果type有在formatting裡也才處理
        if(formatting.length >= 1)
        {
            // The first element whose type matches wins, so later elements with the same type are
            // never reached.
            for(FormattingElement event : formatting)
            {
                if(event.getType() == inType)
                {
                    return event.getRules();
                }
            }

            return null;
        }
        else return null;
    }

    @JsonProperty("formatting")
    public ArrayList<FormattingElement> getFormatting() {

        if(formatting == null || formatting.length == 0) return null;

        List Value = Arrays.asList(formatting);
        ArrayList<FormattingElement> formattingElementList = new ArrayList<>(Value);

        return formattingElementList;
    }

    @JsonProperty("formatting")
    public void setFormatting(ArrayList<FormattingElement> value)
    {

        if(value ==null || value.size() <=0 )
        {
            formatting = null;
            return;
        }

        formatting = new FormattingElement[value.size()];

        for(int i=0;i< value.size();i++)
        {
            formatting[i] = value.get(i);
        }
    }

}
