/*
 * Lets one object act as both listener and data source for Notifier.init.
 */
package com.taldato.notifier;

public interface NotifierHelper extends NotifierListener, NotifierDataSource{

}
