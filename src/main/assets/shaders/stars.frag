#version 100
precision mediump float;

uniform float alphaMultiplier;

varying vec4 vColor;

void main() {
    gl_FragColor = vec4(vColor.rgb, vColor.a * alphaMultiplier);
}
