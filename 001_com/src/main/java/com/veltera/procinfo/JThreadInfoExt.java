/*
 * Extends a thread snapshot with CPU and user-time percentages, which stay 0 until calcCPU is
 * given the length of the sampling window.
 */
package com.veltera.procinfo;

import me.hatter.tools.jtop.rmi.interfaces.JThreadInfo;

public class JThreadInfoExt extends JThreadInfo{

	private static final long serialVersionUID = -2564623470665196595L;

	private double cpuUsage;
	private double userUsage;
	
	public JThreadInfoExt(JThreadInfo src, long cpuTime, long userTime, long alloctedBytes) {
		super(src, cpuTime, userTime, alloctedBytes);	
	}

	/**
	 * Divides each time by elapsedNanos and scales it to percent, e.g. a CPU time of 50,000,000
	 * over 1,000,000,000 elapsed gives 5.0; an elapsedNanos of 0 yields infinity or NaN in double
	 * arithmetic.
	 */
	public void calcCPU(long elapsedNanos){
		setCpuUsage(getCpuTime() * 100D / elapsedNanos);
		setUserUsage(getUserTime() * 100D / elapsedNanos);
	}
	
	public static JThreadInfoExt[] fromJThreadInfos(JThreadInfo[] src){
		JThreadInfoExt[] ret = new JThreadInfoExt[src.length];
		for (int i = 0; i < src.length; i++) {
			ret[i] = fromJThreadInfo(src[i]);
		}
		return ret;
	}
	
	public static JThreadInfoExt fromJThreadInfo(JThreadInfo src){
		return new JThreadInfoExt(src, src.getCpuTime(), src.getUserTime(), src.getAlloctedBytes());		
	}

	public double getCpuUsage() {
		return cpuUsage;
	}

	public void setCpuUsage(double cpuUsage) {
		this.cpuUsage = cpuUsage;
	}

	public double getUserUsage() {
		return userUsage;
	}

	public void setUserUsage(double userUsage) {
		this.userUsage = userUsage;
	}
	
}
