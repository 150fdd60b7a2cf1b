/*
 * Plain holder of four string fields, each starting as an empty string.
 */
package com.zenrorio.zenrorio.schedule_edit_create_post_related;

public class PostSettingBean {

    public String fieldName="";
    public String fieldValue="";
    public String providerName="";
    public String accountImageURL="";

}
