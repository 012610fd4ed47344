/*
 * Plain data record of four package-visible ints and two doubles.
 */
package be.solvifen.mailsousin.base;

public class JMeshCode {
	int nMC1;
	int nMC2;
	int nMC3;
	int nMC123;
	double dModLat;
	double dModLon;
};
