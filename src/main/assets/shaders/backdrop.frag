#version 100
precision mediump float;

void main() {
    gl_FragColor = vec4(0.8, 0.8, 0.9, 0.5);
}
