/*
 * Builds an indexed triangle mesh for the board from an OBJ asset, with snapped normals and
 * computed texture coordinates. A first pass reads positions and normals and records where the six
 * axis unit normals sit. For each face corner it then swaps the file normal for an axis normal
 * when the vertex lies on a known plane, or for a recomputed normal on the inner edges. A second
 * pass merges equal vertex/normal pairs into 8-float entries (position, normal, uv) and builds the
 * index list. Both lists are copied into native-order direct buffers, which getVertices and
 * getIndices return.
 */
package com.obvora.geometry;

import android.content.Context;

import com.obvora.framework.graphics.gl.AssetReader;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.HashMap;
import java.util.Scanner;
import java.util.Vector;

public class BoardMesh extends BufferedMesh {
  private final FloatBuffer vertexBuffer;
  private final ShortBuffer indexBuffer;
  public BoardMesh(Context con) throws IOException {
	    // ETHR scales a z-dependent offset in the texture coordinates, and BRD is the z reference
	    // used for side faces.
	    final float ETHR = .01f;
	    final float BRD = .999f;
	    float[] v;
	    float[] n;
		Vector<float[]> vertices=new Vector<float[]>();
	    Vector<float[]> normals=new Vector<float[]>();
	    Vector<short[]> fIndices = new Vector<short[]>();
	    // Index of each exact axis unit normal in normals, or -1 until the file lists it.
	    short normalXplus=-1;
	    short normalXminus=-1;
	    short normalYplus=-1;
	    short normalYminus=-1;
	    short normalZplus=-1;
	    short normalZminus=-1;
	    // Corners at this z get the +Z normal, and corners at z == 0 get -Z.
	    final float F=2.8f;
	    //vertex index -> index of its recomputed inner edge normal
	    HashMap<Short,Short> innerEdgeNormals = new HashMap<Short,Short>();
	    // Maps "vIndex//vnIndex" to an entry position, so a repeated pair reuses one entry.
	    HashMap<String,Short> vcIndexDict=new HashMap<String,Short>();
	    Vector<Float> vboArray=new Vector<Float>();
	    Vector<Short> iboArray=new Vector<Short>();
	    String model = AssetReader.readAsset(con, "model/board60x48.obj");
	    Scanner s = new Scanner(model);
	    try {
	    	while (s.hasNext()) {
	    		String b = s.next();
	    		// The whole comment line is skipped.
	    		if (b.startsWith("#")) s.nextLine();
	    		else if (b.equals("v"))  {
	    			vertices.add(new float[]{Float.parseFloat(s.next()), Float.parseFloat(s.next()), Float.parseFloat(s.next())});
	    			// Only the first three numbers are kept, so an optional w value is dropped.
	    			s.nextLine();	//ignore the rest of this line
	    		} else if (b.equals("vn")) {
	    			n = new float[]{Float.parseFloat(s.next()), Float.parseFloat(s.next()), Float.parseFloat(s.next())};
	    			/*we need to know the indices where the basic normals of the cube are placed*/
	    			if (n[0]==1 && n[1]==0 && n[2]==0) {
	    				normalXplus=(short) normals.size();
	    			} else if (n[0]==-1 && n[1]==0 && n[2]==0) {
	    				normalXminus=(short) normals.size();
	    			} else if (n[0]==0 && n[1]==1 && n[2]==0) {
	    				normalYplus=(short) normals.size();
	    			} else if (n[0]==0 && n[1]==-1 && n[2]==0) {
	    				normalYminus=(short) normals.size();
	    			} else if (n[0]==0 && n[1]==0 && n[2]==1) {
	    				normalZplus=(short) normals.size();
	    			} else if (n[0]==0 && n[1]==0 && n[2]==-1) {
	    				normalZminus=(short) normals.size();
	    			}
	    			normals.add(n);
	    		} else if (b.equals("f")) {
	    			String face;
	    			// Exactly three corner tokens are read, so faces are expected to be triangles.
	    			for (short i=0;i<3;++i) {						//for each vertex
	    				face = s.next();
	    				// A v/vt/vn token keeps only the text before the first slash and after the
	    				// last; the texture index is not used.
	    				short vIndex = Short.parseShort(face.substring(0,face.indexOf('/')));				
	    				short vnIndex = Short.parseShort(face.substring(face.lastIndexOf('/')+1));		
	    				vIndex-=1; vnIndex-=1;		//to 0-based indices
	     				v=vertices.get(vIndex);
	    				n=normals.get(vnIndex);
	    				boolean mustCalcNormal = true;
	    				// The order of checks matters: a corner at z == 0 and x == 32 takes -Z
	    				// because the z planes are tested before the x planes.
	    				if (v[2]==F) {
	    					vnIndex=normalZplus; mustCalcNormal=false;
	    				} else if (v[2]==0) {
	    					vnIndex=normalZminus; mustCalcNormal=false;
	    				} else if (v[0]==-28f) {
	    					vnIndex=normalXminus; mustCalcNormal=false;
	    				}
	    				else if (v[0]==0) {
	    					// Both sides meet at x == 0, so the sign of the file normal's x
	    					// component (its dot with (1,0,0)) picks +X or -X.
	    					vnIndex = dot(n, normals.get(normalXplus))>0 ? normalXplus : normalXminus;
	    					mustCalcNormal=false;
	    				}
	    				else if (v[0]==32f) {
	    					vnIndex=normalXplus; mustCalcNormal=false;
	    				}
	    				else if (v[1]==-24f) {
	    					vnIndex=normalYminus; mustCalcNormal=false;
	    				}
	    				else if (v[1]==24f) {
	    					vnIndex=normalYplus; mustCalcNormal=false;
	    				}
	    				if (mustCalcNormal) {
	    					// Example: vertex (29.2, y, 1.8) gives x = -1 and z = 1, len ≈ 1.414,
	    					// so the normal is (-0.707, n[1], 0.707). The result is cached per
	    					// vertex so that every face sharing the vertex gets the same normal.
	    					if (v[0]>27f && v[0]<31f
	    							&& (v[1]>7.5f || v[1]<-7.5f)
								&& v[2]<2.7f && n[1]==0) { //face(n) is an inner edge
	    						if (innerEdgeNormals.containsKey(vIndex))
									vnIndex = innerEdgeNormals.get(vIndex);
	    						else {
	    							float x=28.2f-v[0]; float z = F-v[2];
	    							float len = (float) Math.sqrt(x*x+z*z);
	    							// A copy, so the file normal and the axis normals stay as they are.
	    							n = new float[]{x/len, n[1], z/len};
	    							innerEdgeNormals.put(vIndex, (short) normals.size());
	    							vnIndex = (short) normals.size();
	    							normals.add(n);
	    						}
	    					}
	    					else if (dot(n, normals.get(normalYplus)) > .5f) {
	    						vnIndex=normalYplus;
	    					} else if (dot(n, normals.get(normalYminus)) > .5f) {
	    						vnIndex=normalYminus;
	    					} else if (dot(n, normals.get(normalXplus)) > .5f) {
	    						vnIndex=normalXplus;
	    					} else if (dot(n, normals.get(normalXminus)) > .5f) {
	    						vnIndex=normalXminus;
	    					}
	    				}
	    				fIndices.add(new short[]{vIndex,vnIndex});
	    			}
	    		} else s.nextLine();
	    	}//while (s.hasNext())
	    } finally { s.close(); }
	    for (int i=0;i<fIndices.size();++i) {
	    	//one vertex entry for each distinct vertex/normal pair
	    	final short vIndex= fIndices.get(i)[0];						//for each vertex
	    	final short vnIndex= fIndices.get(i)[1];
			String key =new StringBuilder().append(vIndex).append("//").append(vnIndex).toString();
			Short position = vcIndexDict.get(key);
			if (position==null) {
				v=vertices.get(vIndex);
				n=normals.get(vnIndex);
				// Each entry is 8 floats, so size/8 is the next entry's index; short positions cap
				// the mesh at 32767 entries.
				position = (short) (vboArray.size()/8);
				for (int ii=0;ii<3;++ii) vboArray.add(v[ii]);
				for (int ii=0;ii<3;++ii) vboArray.add(n[ii]);

				// Example, top face at (32, y, 2.8): u = .5 + (32 + 32·1.8·.01)·50/4096 ≈ .5 +
				// 32.576·.0122 ≈ .898. Side faces use BRD instead of 1.
				if (n[2]==0) {			//left/right side
					vboArray.add(.5f+(v[0]+v[0]*(v[2]-BRD)*ETHR)*50f/4096f);
					vboArray.add(.5f+(v[1]+v[1]*(v[2]-BRD)*ETHR)*50f/4096f);
				}
				else {				//lower/upper side
					vboArray.add(.5f+(v[0]+v[0]*(v[2]-1)*ETHR)*50f/4096f);
					vboArray.add(.5f+(v[1]+v[1]*(v[2]-1)*ETHR)*50f/4096f);
				}
				vcIndexDict.put(key, position);
			}
			iboArray.add(position);
		}
	    /* Use a direct ByteBuffer, we use 32 bits per float */
		vertexBuffer = ByteBuffer.allocateDirect(vboArray.size()*32/8)
				//native: platform dependent - big-endian(msb first) or little-endian (lsb first)
	    		.order(ByteOrder.nativeOrder())
	    		.asFloatBuffer();
	    // Each put advances the buffer position, which stays at the end after the loop.
	    for(int i =0;i<vboArray.size();i++) {
	    	vertexBuffer.put(vboArray.get(i));
	    }
	    	
	  // Two bytes per short index.
	  indexBuffer = ByteBuffer.allocateDirect(iboArray.size()*16/8)
		  //native: platform dependent - big-endian(msb first) or little-endian (lsb first)
	      .order(ByteOrder.nativeOrder())
	      .asShortBuffer();

		for(int i =0;i<iboArray.size();i++) {
		  indexBuffer.put(iboArray.get(i));
	  }
	}
	@Override
	public FloatBuffer getVertices() {
		return vertexBuffer;
	}
	@Override
	public ShortBuffer getIndices() {
		return indexBuffer;
	}

	private final float dot(final float v[], final float u[]) {
		return v[0]*u[0]+v[1]*u[1]+v[2]*u[2];
	}
}
