package com.aldalor.apps.zoom.server.LpServer.core;

import com.aldalor.apps.zoom.server.LpServer.api.FloatRect;

/** A rectangle given by its left, top, right and bottom edges. */
public class BoundingBox implements FloatRect {
  private float left;
  private float top;
  private float right;
  private float bottom;

  public BoundingBox() {
    super();
  }

  public BoundingBox(float left, float top, float right, float bottom) {
    setAll(left,top,right,bottom);
  }

  public BoundingBox(FloatRect rect) {
    setAll(rect.getLeft(), rect.getTop(), rect.getRight(), rect.getBottom());
  }

  /**
   * @return float
   */
  public float getBottom() {
    return bottom;
  }
  /**
   * @return float
   */
  public float getLeft() {
    return left;
  }
  /**
   * @return float
   */
  public float getTop() {
    return top;
  }
  /**
   * @return float
   */
  public float getRight() {
    return right;
  }
  /**
   * @param b float
   */
  public void setBottom(float b) {
    this.bottom = b;
  }

  /**
   * @param l float
   * @param t float
   * @param r float
   * @param b float
   */
  public void setAll(float l, float t, float r, float b) {
    this.left = l;
    this.top = t;
    this.right = r;
    this.bottom = b;
  }

  /**
   * @param l float
   */
  public void setLeft(float l) {
    this.left = l;
  }
  /**
   * @param t float
   */
  public void setTop(float t) {
    this.top = t;
  }
  /**
   * @param r float
   */
  public void setRight(float r) {
    this.right = r;
  }
  /**
   * @return java.lang.String
   */
  public String toString() {
  // Values are appended without separators, so 1.0, 2.0, 3.0, 4.0 prints as "1.02.03.04.0".
  StringBuffer buffer = new StringBuffer();
    buffer.append(this.left);
    buffer.append(this.top);
    buffer.append(this.right);
    buffer.append(this.bottom);

  return buffer.toString();
  }
}
