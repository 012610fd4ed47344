/*
 * Turns groups of weighted circles into point lists by passing each group to
 * ArcPathPlanner.buildPath. The groups come from a fixed sample or from RouteBuilder's history
 * after model.generate, while parseSegments only reads circles from text. buildSample and
 * computeFromModel append their lists to the shared pointGroups field, which nothing here clears.
 * collectPointPaths instead returns a fresh set built from model.history.
 */
package norririo.maruta.arcpath;

import java.util.ArrayList;

import norririo.maruta.camera.model.SavablePoint;
import norririo.maruta.camera.util.CommonUtils;

public class PathLoader{
	ArrayList<ArrayList<SavablePoint>> pointGroups;
	ArrayList<ArrayList<Circle.WeightedCircle>> segmentGroups;
	RouteBuilder model;
	ArcPathPlanner pathConverter;
	/**
	 * Each line needs at least x, y and radius separated by commas, so "10,20,5" gives a circle at
	 * (10,20) with radius 5. Shorter lines are skipped, extra fields are ignored, and a
	 * non-numeric field makes Double.parseDouble throw out of this method.
	 */
	public ArrayList<Circle.WeightedCircle> parseSegments(String lines){
		ArrayList<String> lines2=new ArrayList<>();
		CommonUtils.readLines(lines,lines2);
		ArrayList<Circle.WeightedCircle> segments=new ArrayList<>();
		String ln;
		int len=lines2.size();
		String[] words;
		for(int i=(0);(i)<(len);(i)++){
			ln=lines2.get(i);
			words=ln.split("\\,");
			if(words.length<3){
				continue;
			}
			double x=Double.parseDouble(words[0]);
			double y=Double.parseDouble(words[1]);
			double r=Double.parseDouble(words[2]);
			Circle.WeightedCircle w=new Circle.WeightedCircle(x,y,r);
			segments.add(w);
		}
		return(segments);
	}
	public PathLoader(){
		pathConverter=(new ArcPathPlanner());
		segmentGroups=(new ArrayList<ArrayList<Circle.WeightedCircle>>());
		pointGroups=(new ArrayList<ArrayList<SavablePoint>>());
		model=(new RouteBuilder());
	}
	/**
	 * Replaces segmentGroups with one group holding a single circle at (100,135) with radius 22,
	 * then appends its path to pointGroups. The result is always false.
	 */
	public boolean buildSample(){
		ArrayList<Circle.WeightedCircle> group=(new ArrayList<Circle.WeightedCircle>());
		Circle.WeightedCircle[] samples=new Circle.WeightedCircle[(1)];
		for(int i=(0);(i)<(samples.length);(i)++){
			samples[i]=new Circle.WeightedCircle();
		}
		samples[0].center.x=100;
		samples[0].center.y=135;
		samples[0].radius=22;
		segmentGroups.clear();
		group.add(samples[0]);
		segmentGroups.add(group);
		ArrayList<SavablePoint> pointGroup;
		for(int k=(0);(k)<(segmentGroups.size());(k)++){
			pointGroup=(new ArrayList<SavablePoint>());
			pathConverter.buildPath(segmentGroups.get(k),pointGroup);
			pointGroups.add(pointGroup);
		}
		if((pointGroups.size())>(0)){
			int ln=pointGroups.get(0).size();
		}
		return((boolean)false);
	}
	/**
	 * Runs model.generate, then builds one point list per group in model.history and appends each
	 * to pointGroups. The result is false in every case.
	 */
	public boolean computeFromModel(ArrayList<Circle> circles){
		model.generate(circles);
		ArrayList<String> result=(new ArrayList<String>());
		int len=model.history.size();
		for(int i=(0);(i)<(len);(i)++){
			ArrayList<Circle.WeightedCircle> group1=model.history.get(i);
			int len2=group1.size();
			for(int k=(0);(k)<(len2);(k)++){
				Circle.WeightedCircle circle=group1.get(k);
				result.add(String.format("%5d,%.4f,%.4f,%.12f",k,circle.center.x,circle.center.y,circle.radius));
			}
		}
		ArrayList<SavablePoint> pointGroup;
		for(int k=(0);(k)<(model.history.size());(k)++){
			pointGroup=(new ArrayList<SavablePoint>());
			pathConverter.buildPath(model.history.get(k),pointGroup);
			pointGroups.add(pointGroup);
		}
		if((pointGroups.size())>(0)){
			int ln=pointGroups.get(0).size();
		}
		return((boolean)false);
	}
	/**
	 * Uses its own ArcPathPlanner and leaves pointGroups alone. Any Throwable becomes a null
	 * result, so callers must check for null.
	 */
	public ArrayList<ArrayList<SavablePoint>> collectPointPaths(){
		try{
			ArcPathPlanner trip=(new ArcPathPlanner());
			ArrayList<ArrayList<SavablePoint>> ret=(new ArrayList<ArrayList<SavablePoint>>());
			for(int i=(0);(i)<(model.history.size());(i)++){
				ArrayList<SavablePoint> list=(new ArrayList<SavablePoint>());
				trip.buildPath(model.history.get(i),list);
				ret.add(list);
			}
			return((ArrayList<ArrayList<SavablePoint>>)ret);
		}catch(Throwable ex){
			return(null);
		}
	}
}
