precision mediump float;
uniform vec4 uColor;
uniform sampler2D sTexture;
varying vec2 vTexture;

void main() {
	gl_FragColor = texture2D(sTexture, vTexture) * uColor;
}
