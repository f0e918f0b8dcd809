#version 100
// Fore star streaks: two vertices a star, w = 0 at the near end and 1 at the far end.
uniform mat4 uPMatrix;
uniform mat4 uMVMatrix;
uniform bool uColoredStars;

attribute vec4 aVertexPosition;

varying vec4 vColor;

void main() {
    vec3 tint = vec3(1.0);
    if (uColoredStars) {
        // Both ends of a streak share x and y, so a star keeps one tint.
        tint = vec3(0.6) + 0.4 * vec3(fract(aVertexPosition.x * 0.13), fract(aVertexPosition.y * 0.17), 1.0);
    }
    // The far end fades out, so a streak trails off behind its star.
    vColor = vec4(tint, 1.0 - aVertexPosition.w);
    gl_Position = uPMatrix * uMVMatrix * vec4(aVertexPosition.xyz, 1.0);
}
