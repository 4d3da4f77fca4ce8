// Depth pass without GL_OES_depth_texture: DepthRGBA.fs packs the depth into the colour.
attribute vec4 aPosition;
uniform mat4 uMVPMatrix;

void main() {
	gl_Position = uMVPMatrix * aPosition;
}
