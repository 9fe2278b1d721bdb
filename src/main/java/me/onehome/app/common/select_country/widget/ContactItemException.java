/*
 * Checked exception for contact list items, with an optional message.
 */
package me.onehome.app.common.select_country.widget;

public class ContactItemException extends Exception{
    public ContactItemException(){
        super();
    }

    public ContactItemException(String msg){
        super(msg);
    }
}
