/*
 * Serializable base class that the Noise, Program, Statistic and Tag entities extend.
 */
package com.dalsavo.pomodorotechnique.entity;

import java.io.Serializable;

public class BaseBean implements Serializable {

    /** 
     * serialVersionUID 
     */
    private static final long serialVersionUID = 2949469139054265590L;
}
