/*
 * Application subclass holding one app-wide label string; onCreate seeds it with a greeting, and
 * until then getLabel returns null.
 */
package com.drataro.global;

import android.app.Application;

public class Global extends Application
{
    private String mylabel;

    public String getLabel()
    {
        return mylabel;
    }
    public void setLabel(String lab)
    {
        this.mylabel = lab;
    }
    @Override
    public void onCreate()
    {
        super.onCreate();
        setLabel("Welcome!");
    }
}
