#version 100
// Background star points, given as x, y, z.
uniform mat4 uPMatrix;
uniform mat4 uMVMatrix;

attribute vec3 aVertexPosition;

void main() {
    gl_Position = uPMatrix * uMVMatrix * vec4(aVertexPosition, 1.0);
    gl_PointSize = 2.0;
}
