/*
 * Holds offset, scale and rotation values sampled from spline curves and applies them to a 2D
 * point. The update methods write the fields from the curves at a given position. transformPoint
 * then reads those fields, so the updates must run first for the point to reflect that position.
 */
package animation;

import androidx.constraintlayout.core.motion.utils.SplineSet;

public class Transform {
    public float offsetX;
    public float offsetY;
    public float scaleX;
    public float scaleY;
    public float rotationX;
    public float rotationY;

    
    public void transformPoint( float x, float y, int gw, int gh, float[] point) {
        float pointX = point[0];
        float pointY = point[1];
        // Maps a 0..1 position to -1..1, so x 0.75 gives offx 0.5 and x 0.5 gives 0.
        float offx = (x - 0.5f) * 2f;  
        float offy = (y - 0.5f) * 2f;

        pointX += offsetX;
        pointY += offsetY;

        pointX += scaleX * offx;
        pointY += scaleY * offy;

        float radRotateX = (float) Math.toRadians(rotationY);
        float radRotateY = (float) Math.toRadians(rotationX);

        // The rotation term scales gw and gh by offx and offy and by rotationX in radians. With
        // rotationX zero, neither coordinate gets a rotation term.
        pointX += (float) (Math.sin(radRotateX) * (-gw * offx) - Math.cos(radRotateX) * (gh * offy)) * radRotateY;
        pointY += radRotateY * (float) (Math.cos(radRotateX) * (gw * offx) - Math.sin(radRotateX) * (gh * offy));

        point[0] = pointX;
        point[1] = pointY;
    }

    
    /**
     * Only curve 0 of the set is read. rotationX takes the curve's slope and rotationY its value,
     * and a null set leaves both unchanged.
     */
    public void updateRotation( SplineSet rotation, float position) {
        if (rotation != null) {
            rotationX= (float) rotation.getCurveFit().getSlope(position, 0);
        }
        if (rotation!= null) {
            rotationY= (float) rotation.getCurveFit().getPos(position, 0);
        }
    }

    
    public void updateScale( SplineSet scaleX, SplineSet scaleY, float position) {
        if (scaleX != null) {
            this.scaleX = (float) scaleX.getCurveFit().getSlope(position, 0);
        }
        if (scaleY != null) {
            this.scaleY = (float) scaleY.getCurveFit().getSlope(position, 0);
        }
    }

    
    public void updateOffset( SplineSet offsetX, SplineSet offsetY, float position) {
        if (offsetX != null) {
            this.offsetX = (float) offsetX.getCurveFit().getSlope(position, 0);
        }
        if (offsetY != null) {
            this.offsetY = (float) offsetY.getCurveFit().getSlope(position, 0);
        }
    }
}
