/*
 * Package-private callback that hands its implementer a single String value.
 */
package com.dravavex.smartcharger.activity;

interface Event {
     void value(String value);
}
