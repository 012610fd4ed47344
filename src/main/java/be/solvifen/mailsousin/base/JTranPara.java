/*
 * Plain data record of two package-visible doubles, dL and dB.
 */
package be.solvifen.mailsousin.base;

public class JTranPara {
	double		dL;
	double		dB;
};
