// Colour writes are masked in this pass; the depth attachment keeps the depth.
precision mediump float;

void main() {
	gl_FragColor = vec4(1.0);
}
