/*
 * Keeps a target point and a list of marker positions, each with x, y and a third value, arranged
 * around that target. clear and setTarget both empty the list, and clear also resets the target to
 * -1, -1; prepare empties the list and returns true. centerMarkers fills the list with a fixed
 * grid and then shifts it so the center of the grid's bounding box lands on the target.
 */
package norririo.maruta.camera;

import java.util.ArrayList;

import norririo.maruta.camera.model.PointF.Point3F;

public class MarkerLayout {

	/**
	 * -1 marks no target; centerMarkers uses the value as it stands, so in that state it centers
	 * on (-1, -1).
	 */
	int targetX = -1;
	int targetY = -1;
	public ArrayList<Point3F> markers = new ArrayList<Point3F>();
	
	public MarkerLayout(){
		
	}
	
	public void clear(){
		targetX = targetY = -1;
		markers.clear();
		return;
	}
	
	public void setTarget(int x, int y){
		targetX = x;
		targetY = y;
		markers.clear();
		return;
	}
	
	/**
	 * Empties markers and always returns true.
	 */
	public boolean prepare(String imagePath, int pixelw){
		markers.clear();
		
		return true;
		
	}
	
	//いったん同期的に処理して位置を返すものとする。
	public boolean centerMarkers(){
		
		// Blocks the calling thread for one second; an interruption returns false with markers
		// unchanged. The list is not cleared, so each call appends 20 more points and the bounding
		// box spans all of them.
		try{
			Thread.sleep(1000);
		}catch(Throwable t){
			return false;
		}
		
		//テスト用の固定値
		markers.add(new Point3F(560.0f, 130.0f, 61.0f));
		markers.add(new Point3F(690.0f, 130.0f, 52.0f));
		markers.add(new Point3F(820.0f, 130.0f, 60.0f));
		markers.add(new Point3F(945.0f, 130.0f, 60.0f));
		markers.add(new Point3F(1081.0f, 130.0f, 65.0f));
		markers.add(new Point3F(400.0f, 250.0f, 65.0f));
		markers.add(new Point3F(530.0f, 250.0f, 61.0f));
		markers.add(new Point3F(660.0f, 250.0f, 61.0f));
		markers.add(new Point3F(790.0f, 250.0f, 66.0f));
		markers.add(new Point3F(920.0f, 250.0f, 63.0f));
		markers.add(new Point3F(1050.0f, 250.0f, 45.0f));
		markers.add(new Point3F(1180.0f, 250.0f, 53.0f));
		markers.add(new Point3F(400.0f, 380.0f, 60.0f));
		markers.add(new Point3F(530.0f, 375.0f, 61.0f));
		markers.add(new Point3F(660.0f, 383.0f, 56.0f));
		markers.add(new Point3F(790.0f, 380.0f, 45.0f));
		markers.add(new Point3F(920.0f, 405.0f, 55.0f));
		markers.add(new Point3F(1050.0f, 390.0f, 54.0f));
		markers.add(new Point3F(1180.0f, 380.0f, 55.0f));
		markers.add(new Point3F(1310.0f, 383.0f, 63.0f));
		
		//位置をずらす
		float minX = 0.0f;
		float minY = 0.0f;
		float maxX = 0.0f;
		float maxY = 0.0f;
		
		// The first pass seeds the min and max from element 0, then widens them to cover every
		// marker.
		int length = markers.size();
		for(int i = 0; i < length; i++){
			if(i == 0){
				minX = maxX = markers.get(0).x;
				minY = maxY = markers.get(0).y;
			}
			if(minX > markers.get(i).x) minX = markers.get(i).x;
			if(maxX < markers.get(i).x) maxX = markers.get(i).x;
			if(minY > markers.get(i).y) minY = markers.get(i).y;
			if(maxY < markers.get(i).y) maxY = markers.get(i).y;
		}
		float xd = maxX - minX;
		float yd = maxY - minY;
		// Example with target (640, 360): x spans 400 to 1310, so its center is 855 and deltaX is
		// -215; y spans 130 to 405, so its center is 267.5, truncated to 267, and deltaY is 93.
		// The marker (560, 130) then moves to (345, 223).
		int deltaX = targetX - (int)(minX + xd / 2.0f);
		int deltaY = targetY - (int)(minY + yd / 2.0f);
		// Only x and y shift; the third value is kept.
		for(int i = 0; i < length; i++){
			float begin = markers.get(i).x;
			markers.get(i).x += deltaX;
			begin = markers.get(i).x;
			markers.get(i).y += deltaY;
		}
		
		return true;
	}
}
