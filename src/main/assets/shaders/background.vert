#version 100
// A full-screen quad showing a part of the background image that slides with the home screen.
uniform vec2 uScreenSize;
uniform float uOffset;

attribute vec2 aVertexPosition;
attribute vec2 aTexCoord;

varying vec2 vTexCoord;

void main() {
    // The image fills the height; a portrait screen sees a slice of its width, and the
    // home-screen offset (0 to 1) moves that slice from the left edge to the right one.
    float part = min(uScreenSize.x / uScreenSize.y, 1.0);
    vTexCoord = vec2(uOffset * (1.0 - part) + aTexCoord.x * part, aTexCoord.y);
    gl_Position = vec4(aVertexPosition, 0.0, 1.0);
}
